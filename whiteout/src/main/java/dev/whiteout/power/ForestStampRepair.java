/*
 * Finds stamped spruce trees standing in a plot region and fills the air gaps in their logs,
 * leaves and snow from a fixed template. heal scans each column for trunk bases on natural ground
 * and keeps the trunks that pass the height and neighbour checks as Tree candidates. repairTree
 * then checks each candidate against the Template shape: every cell must be in range and loaded,
 * and the damage must be substantial. It collects every planned change and writes nothing unless
 * the whole set fits the remaining change budget. Template.SHAPE is loaded once, on first use, and
 * is shared by all calls.
 */
package dev.whiteout.power;

import dev.whiteout.plot.PlotRegion;
import dev.whiteout.plot.SpruceStampTemplate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_3218;

/**
 * Restores missing logs, leaves and snow of stamped spruce trees found inside a plot region.
 */
public final class ForestStampRepair {
    /**
     * Number of blocks the region is widened by on every side; template cells and the vertical
     * scan range may reach this far past the region.
     */
    private static final int EDIT_MARGIN = 8;
    /**
     * Accepted trunk heights, in blocks. A counted trunk outside 23..33 is not treated as a
     * stamped tree.
     */
    private static final int TRUNK_MIN = 23;
    private static final int TRUNK_MAX = 33;
    /**
     * Caps per heal call: at most 384 trees repaired and at most 150000 blocks written in total.
     */
    private static final int MAX_REPAIRS = 384;
    private static final int MAX_CHANGES = 150_000;

    private ForestStampRepair() {}

    /**
     * Each int[][] is a list of template cells as {dx, dy, dz} offsets from the trunk base.
     */
    private record Stamp(int[][] logX, int[][] logY, int[][] logZ, int[][] leaves, int[][] snow1, int[][] snow2) {}
    private record Tree(class_2338 base, int height) {}
    private record Change(class_2338 pos, class_2680 state) {}

    /**
     * Holder class, so the template is read by reflection only when Template.SHAPE is first
     * touched.
     */
    private static final class Template {
        private static final Stamp SHAPE = load();

        /**
         * Reads a static int[][] field of SpruceStampTemplate by name, bypassing its access
         * modifier.
         */
        private static int[][] coordinates(String field) throws ReflectiveOperationException {
            Field f = SpruceStampTemplate.class.getDeclaredField(field);
            f.setAccessible(true);
            return (int[][]) f.get(null);
        }

        private static Stamp load() {
            try {
                return new Stamp(coordinates("LOG_X"), coordinates("LOG_Y"), coordinates("LOG_Z"),
                        coordinates("LEAVES"), coordinates("SNOW_1"), coordinates("SNOW_2"));
            } catch (ReflectiveOperationException ex) {
                // Because this runs during static initialisation, the failure reaches the first
                // caller of SHAPE wrapped in an ExceptionInInitializerError.
                throw new IllegalStateException("Whiteout spruce stamp geometry was not found", ex);
            }
        }
    }

    /** Automatic healing is disabled; always returns 0. */
    public static int skipAutomaticHeal(class_3218 world, PlotRegion region, int radius) {
        return 0;
    }

    /**
     * True when pos lies in the region widened by EDIT_MARGIN. Y is additionally clamped to
     * world.method_31607() and world.method_31600() - 1.
     */
    private static boolean insideUndo(PlotRegion region, class_3218 world, class_2338 pos) {
        return pos.method_10263() >= region.minX() - EDIT_MARGIN && pos.method_10263() <= region.maxX() + EDIT_MARGIN
                && pos.method_10260() >= region.minZ() - EDIT_MARGIN && pos.method_10260() <= region.maxZ() + EDIT_MARGIN
                && pos.method_10264() >= Math.max(world.method_31607(), region.minY() - EDIT_MARGIN)
                && pos.method_10264() <= Math.min(world.method_31600() - 1, region.maxY() + EDIT_MARGIN);
    }

    private static boolean loaded(class_3218 world, class_2338 pos) { return world.method_22340(pos); }

    private static boolean isTreeTrunk(class_2680 state) {
        return state.method_27852(class_2246.field_10037) && state.method_11654(class_2741.field_12496) == class_2350.class_2351.field_11052;
    }

    private static boolean naturalGround(class_2680 state) {
        return state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10520) || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253) || state.method_27852(class_2246.field_28685) || state.method_27852(class_2246.field_28681)
                || state.method_27852(class_2246.field_10491) || state.method_27852(class_2246.field_10402);
    }

    /**
     * Cells with dy below 5 keep their offset; higher cells move up by delta. Example: cell {1, 7,
     * 0} with delta 6 maps to base + (1, 13, 0).
     */
    private static class_2338 translate(class_2338 origin, int[] relative, int delta) {
        int y = relative[1] < 5 ? relative[1] : relative[1] + delta;
        return origin.method_10069(relative[0], y, relative[2]);
    }

    /**
     * All-or-nothing check: a single template cell outside the widened region, or in an unloaded
     * position, rejects the whole tree.
     */
    private static boolean canRepair(class_3218 world, PlotRegion region, class_2338 base, int delta) {
        Stamp stamp = Template.SHAPE;
        for (int[][] layer : new int[][][] {stamp.logX, stamp.logY, stamp.logZ, stamp.leaves, stamp.snow1, stamp.snow2}) {
            for (int[] cell : layer) {
                class_2338 p = translate(base, cell, delta);
                if (!insideUndo(region, world, p) || !loaded(world, p)) return false;
            }
        }
        return true;
    }

    /**
     * The shared used set ensures a position is planned once at most; the first layer to claim it
     * wins, even when that position is not air.
     */
    private static void addIfAir(class_3218 world, class_2338 p, class_2680 state, List<Change> changes, Set<class_2338> used) {
        if (used.add(p) && world.method_8320(p).method_26215()) changes.add(new Change(p, state));
    }

    private static int repairTree(class_3218 world, PlotRegion region, Tree tree, int remainingBudget) {
        // Picks the template size nearest the trunk height, with ties going to the short one.
        // Height 25 gives delta 0; 28 is 3 from both and gives 0; 29 gives 6.
        int delta = Math.abs(tree.height - 25) <= Math.abs(tree.height - 31) ? 0 : 6;
        class_2338 base = tree.base;
        if (!canRepair(world, region, base, delta)) return 0;
        Stamp s = Template.SHAPE;
        int branchCount = 0; Set<Integer> branchLevels = new HashSet<>();
        // Branch evidence: counts X- and Z-layer cells already holding the trunk block with the
        // matching axis value, and the distinct dy levels where they occur.
        for (int[] p : s.logX) { class_2680 st = world.method_8320(translate(base, p, delta)); if (st.method_27852(class_2246.field_10037) && st.method_11654(class_2741.field_12496) == class_2350.class_2351.field_11048) { branchCount++; branchLevels.add(p[1]); } }
        for (int[] p : s.logZ) { class_2680 st = world.method_8320(translate(base, p, delta)); if (st.method_27852(class_2246.field_10037) && st.method_11654(class_2741.field_12496) == class_2350.class_2351.field_11051) { branchCount++; branchLevels.add(p[1]); } }
        int existingLeaves = 0; int blockedLeaves = 0; int emptyLeaves = 0;
        // Each leaf cell is classed as intact leaves, air, or something else (blocked).
        for (int[] entry : s.leaves) {
            class_2680 state = world.method_8320(translate(base, entry, delta));
            if (state.method_27852(class_2246.field_9988)) existingLeaves++;
            else if (state.method_26215()) emptyLeaves++;
            else blockedLeaves++;
        }
        // Example with 400 leaf cells: the tree is repaired only when at least 120 are empty,
        // fewer than 280 are intact and at most 40 are blocked.
        int total = s.leaves.length;
        if (!ForestCandidatePolicy.stampEvidence(branchCount, branchLevels.size(), existingLeaves)) return 0;
        /*
         * Repair only trees that have lost much of their foliage and whose foliage
         * positions are not taken up by other blocks.
         */
        if (emptyLeaves < 100 || emptyLeaves * 10 < total * 3 || existingLeaves * 10 >= total * 7
                || blockedLeaves * 10 > total) return 0;

        List<Change> logs = new ArrayList<>(); List<Change> foliage = new ArrayList<>(); List<Change> snow = new ArrayList<>();
        Set<class_2338> placed = new HashSet<>();
        class_2680 yLog = class_2246.field_10037.method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.field_11052);
        class_2680 xLog = class_2246.field_10037.method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.field_11048);
        class_2680 zLog = class_2246.field_10037.method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.field_11051);
        for (int[] p : s.logY) addIfAir(world, translate(base, p, delta), yLog, logs, placed);
        // A taller trunk leaves a gap between dy 4 and the shifted upper cells; this fills dy 5 to
        // 4 + delta straight above the base.
        if (delta > 0) for (int y = 5; y < 5 + delta; y++) addIfAir(world, base.method_10086(y), yLog, logs, placed);
        for (int[] p : s.logX) addIfAir(world, translate(base, p, delta), xLog, logs, placed);
        for (int[] p : s.logZ) addIfAir(world, translate(base, p, delta), zLog, logs, placed);
        // Persistent leaves, so the placed foliage does not decay.
        class_2680 leaves = class_2246.field_9988.method_9564().method_11657(class_2741.field_12514, true)
                .method_11657(class_2741.field_12541, 1);
        for (int[] p : s.leaves) addIfAir(world, translate(base, p, delta), leaves, foliage, placed);
        for (int[] p : s.snow1) addIfAir(world, translate(base, p, delta), class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 1), snow, placed);
        for (int[] p : s.snow2) addIfAir(world, translate(base, p, delta), class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 2), snow, placed);
        // Planning is complete before anything is written, so a tree that would exceed the budget
        // is skipped whole rather than half-built.
        if (logs.size() + foliage.size() + snow.size() > remainingBudget) return 0;

        // Each position is re-checked for air at write time. Only successful writes are counted,
        // so the return value can be less than the planned count.
        int count = 0;
        for (Change c : logs) if (world.method_8320(c.pos).method_26215() && world.method_8652(c.pos, c.state, 50)) count++;
        for (Change c : foliage) if (world.method_8320(c.pos).method_26215() && world.method_8652(c.pos, c.state, 50)) count++;
        // Snow is written only where its own method_26184 check passes and the block below is the
        // leaf block. Foliage written just above can satisfy that check.
        for (Change c : snow) if (world.method_8320(c.pos).method_26215() && c.state.method_26184(world, c.pos)
                && world.method_8320(c.pos.method_10074()).method_27852(class_2246.field_9988) && world.method_8652(c.pos, c.state, 50)) count++;
        return count;
    }

    /**
     * Returns the number of blocks written. The third parameter is not read.
     */
    public static int heal(class_3218 world, PlotRegion region, int ignoredOldRadius) {
        Stamp stamp = Template.SHAPE;
        // The thresholds in repairTree require at least 100 empty leaf cells, so a shorter
        // template could never qualify.
        if (stamp.leaves.length < 200) throw new IllegalStateException("Invalid spruce stamp");
        if (region.volume() > 12_000_000L) throw new IllegalArgumentException("Выделение слишком большое для Heal Forest Edge");
        int bottom = Math.max(world.method_31607(), region.minY() - EDIT_MARGIN);
        // One lower than the upper bound in insideUndo; with the loop bound below, only bases low
        // enough for a TRUNK_MIN trunk are scanned.
        int top = Math.min(world.method_31600() - 1 - 1, region.maxY() + EDIT_MARGIN);
        List<Tree> trunks = new ArrayList<>(); Set<Long> seen = new HashSet<>();
        for (int x = region.minX(); x <= region.maxX(); x++) for (int z = region.minZ(); z <= region.maxZ(); z++) {
            // Loading is tested only at the column's bottom position; columns where it is not
            // loaded are skipped.
            if (!loaded(world, new class_2338(x, bottom, z))) continue;
            for (int y = bottom + 1; y < top - TRUNK_MIN; y++) {
                class_2338 pos = new class_2338(x, y, z);
                // A base is a trunk block that has no trunk block below it and stands on one of
                // the naturalGround blocks.
                if (!isTreeTrunk(world.method_8320(pos)) || isTreeTrunk(world.method_8320(pos.method_10074()))
                        || !naturalGround(world.method_8320(pos.method_10074()))) continue;
                int height = 0;
                while (height < TRUNK_MAX + 1 && y + height <= top && isTreeTrunk(world.method_8320(pos.method_10086(height)))) height++;
                if (height < TRUNK_MIN || height > TRUNK_MAX) continue;
                if (!ForestCandidatePolicy.expectedHeight(height)) continue;
                // A trunk with another vertical trunk directly beside it is not a stamped tree.
                boolean otherTrunk = false;
                // Each side is probed one block up and again four blocks higher, so a single stray
                // trunk block beside the base is not enough to reject it.
                for (int[] d : new int[][] {{1,0},{-1,0},{0,1},{0,-1}}) {
                    class_2338 neighbor = pos.method_10069(d[0], 1, d[1]); if (isTreeTrunk(world.method_8320(neighbor)) && isTreeTrunk(world.method_8320(neighbor.method_10086(4)))) otherTrunk = true;
                }
                if (otherTrunk) continue;
                // Bases are deduplicated by their packed position.
                long key = class_2338.method_10064(x, y, z); if (seen.add(key)) trunks.add(new Tree(pos, height));
                y += height - 1; // Search for another candidate after this trunk.
            }
        }
        // repairTree is handed only the budget that remains, so the total stays within
        // MAX_CHANGES. Trees repaired in the same call can overlap positions already written.
        int changed = 0; int repaired = 0;
        for (Tree t : trunks) {
            if (repaired >= MAX_REPAIRS || changed >= MAX_CHANGES) break;
            int n = repairTree(world, region, t, MAX_CHANGES - changed);
            if (n > 0) { changed += n; repaired++; }
        }
        return changed;
    }
}
