/*
 * Edits cuboid regions of a server's worlds: it moves, swaps and mass-copies them, removes cut-off
 * spruce pieces and trims leaf walls at region edges, and plans snow and vegetation changes for
 * naturalizing plots. Each edit first takes an Undo snapshot of every cell it may write. It then
 * runs through runTransactional, which restores that snapshot if a RuntimeException escapes and
 * otherwise stores it as the player's single latest undo in UNDO. Region copies are read whole
 * with capture before any write, then written by paste in separate passes for states, block entity
 * data and method_8452 calls. The naturalizers first build a list of Change records without
 * touching the world, and applyNaturalChanges then snapshots exactly those positions and applies
 * them.
 */
package dev.whiteout.plot;

import dev.whiteout.Store;
import dev.whiteout.Whiteout;
import dev.whiteout.power.ForestStampRepair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_11352;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2488;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_8942;
import net.minecraft.server.MinecraftServer;

public final class PlotTools {
    /**
     * Holds at most one Undo per player per server. commitUndo overwrites the previous entry and
     * undo removes it, so only the most recent successful operation can be undone, and only once.
     * Keys are held weakly.
     */
    private static final Map<MinecraftServer, Map<UUID, Undo>> UNDO = new WeakHashMap<>();

    /** Граница вокруг выбранной зоны, где лечим «ошмётки» поваленных ёлок. */
    public static final int FOREST_EDGE_RADIUS = 8;
    /**
     * Horizontal half-width of the box scanned around each log for leaves. Vertically the scans
     * use offsets from -3 to +4, so the box reaches one cell further up than down.
     */
    private static final int FOREST_LEAF_RADIUS = 4;

    private PlotTools() {
    }

    /**
     * Mutable bag of snow options with public fields. Callers must run validate before planning;
     * both snow entry points do this first thing.
     */
    public static final class SnowSettings {
        public int seed = 73193;
        public int averageLayers = 2;
        public int variation = 2;
        public int patchSize = 12;
        public int driftStrength = 55;
        public int windDirection = 7; // 0 = север, по часовой до 7 = северо-запад.
        public boolean underTreesLess = true;
        public boolean protectPaths = true;
        public boolean protectBuilds = true;

        /**
         * Ставит снег на голую поверхность, если над ней только небо или листва.
         */
        public boolean fillBareSurfaces = true;

        /**
         * Не опускает число слоёв ниже 1, поэтому уже существующий снег не удаляется.
         */
        public boolean keepCoverage = true;

        /**
         * Read only by naturalizeSnowPlots, which then derives each plot's seed with mixSeed from
         * its id. Equal-sized plots get different patterns, and each plot's pattern stays
         * repeatable between runs.
         */
        public boolean uniqueSeedPerPlot = true;

        /**
         * Checks only the numeric ranges; seed and the flags accept any value. windDirection is
         * limited to 0–7 because planSnow uses it as an index into its two eight-entry wind
         * tables.
         */
        public void validate() {
            if (averageLayers < 1 || averageLayers > 8) throw new IllegalArgumentException("Средний снег: 1–8 слоёв");
            if (variation < 0 || variation > 7) throw new IllegalArgumentException("Разброс снега: 0–7");
            if (patchSize < 2 || patchSize > 64) throw new IllegalArgumentException("Размер пятен: 2–64");
            if (driftStrength < 0 || driftStrength > 100) throw new IllegalArgumentException("Сугробы: 0–100%");
            if (windDirection < 0 || windDirection > 7) throw new IllegalArgumentException("Направление ветра: 0–7");
        }
    }

    /**
     * Percentages for the vegetation planner. Each becomes a threshold p/100 that hashUnit values
     * in [0,1) are compared against, so 14 thins roughly 14% of the matching cells.
     */
    public static final class VegetationSettings {
        public int seed = 91827;
        public int groundThinPercent = 14;
        public int groundAddPercent = 2;
        public int treeThinPercent = 5;
        public boolean uniqueSeedPerPlot = true;
        public boolean keepStumps = true;

        /**
         * The upper limits keep additions at 30% and tree thinning at 40% at most; seed and flags
         * are not checked.
         */
        public void validate() {
            if (groundThinPercent < 0 || groundThinPercent > 100) throw new IllegalArgumentException("Прореживание травы: 0–100%");
            if (groundAddPercent < 0 || groundAddPercent > 30) throw new IllegalArgumentException("Добавление растительности: 0–30%");
            if (treeThinPercent < 0 || treeThinPercent > 40) throw new IllegalArgumentException("Прореживание деревьев: 0–40%");
        }
    }

    /**
     * One captured cell: its state and a private copy of its block entity data, or null when the
     * cell had no block entity.
     */
    private record Cell(class_2680 state, class_2487 blockEntity) {
    }

    /**
     * Deduplication key for snapshots. Positions from different dimensions never collide, and a
     * position that appears twice is captured only once.
     */
    private record WorldPos(class_5321<class_1937> dimension, class_2338 pos) {
    }

    /**
     * A snapshot entry: the dimension and position to write back, and the Cell that was there
     * before the edit.
     */
    private record UndoCell(class_5321<class_1937> dimension, class_2338 pos, Cell cell) {
    }

    /**
     * Snapshot of all cells an operation may touch, plus the label shown when it is undone.
     * restore writes these cells back in list order.
     */
    private static final class Undo {
        final ArrayList<UndoCell> cells = new ArrayList<>();
        String label = "";
    }

    /**
     * A planned single-cell write from a naturalizer; nothing reaches the world until
     * applyNaturalChanges runs.
     */
    private record Change(class_5321<class_1937> dimension, class_2338 pos, class_2680 state) {
    }

    /**
     * Drops every stored undo for this server at once.
     */
    public static void clear(MinecraftServer server) {
        UNDO.remove(server);
    }

    public static boolean hasUndo(MinecraftServer server, UUID player) {
        Map<UUID, Undo> m = UNDO.get(server);
        return m != null && m.containsKey(player);
    }

    /**
     * The snapshot is taken out of the map before restore runs. A second undo therefore throws,
     * and if restore itself throws, the entry is already gone.
     */
    public static void undo(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        // With no server, returns quietly without touching the stored undo.
        if (server == null) return;

        Map<UUID, Undo> map = UNDO.get(server);
        Undo u = map == null ? null : map.remove(player.method_5667());
        if (u == null) throw new IllegalArgumentException("Нет последнего действия для отмены.");

        restore(server, u);
        player.method_7353(class_2561.method_43470("Plot Tools: отменено — " + u.label), false);
    }

    /**
     * Copies the source box to targetMin, optionally clearing the source first. Spruce parts
     * sticking out of the source travel with it, and the forest edges of both boxes are healed
     * afterwards, all inside one transaction.
     */
    public static void move(class_3222 player, PlotRegion source, class_2338 targetMin, boolean clearSource) {
        source.validate();
        class_3218 world = world(player.method_51469().method_8503(), source.dimension);
        checkHeight(world, source);

        class_2338 targetMax;
        // Every corner coordinate uses addExact; for example targetMin x = 100 and sizeX = 16 give
        // max x = 115, and a sum past the int range becomes an IllegalArgumentException.
        try {
            targetMax = new class_2338(
                    safeAdd(targetMin.method_10263(), source.sizeX() - 1),
                    safeAdd(targetMin.method_10264(), source.sizeY() - 1),
                    safeAdd(targetMin.method_10260(), source.sizeZ() - 1)
            );
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Move Region: координаты назначения выходят за допустимый диапазон", e);
        }

        PlotRegion dst = new PlotRegion(source.dimension, targetMin, targetMax);
        dst.validate();
        checkHeight(world, dst);

        // Ёлки, которые пересекают границу области, переносятся вместе с частью снаружи.
        LinkedHashMap<class_2338, Cell> treeExtension = captureBoundarySpruceExtension(world, source, FOREST_EDGE_RADIUS);

        // The snapshot spans both boxes widened by FOREST_EDGE_RADIUS, which covers the outside
        // spruce parts (captured up to that radius) and every cell the edge healing may write. It
        // is taken before any write, and so is the region copy on the next line.
        Undo undo = captureUnion(player.method_51469().method_8503(), "Move Region + Heal Forest Edge", List.of(expandForForest(world, source), expandForForest(world, dst)));
        RegionData data = capture(world, source);

        // The source is cleared before the paste, so when source and target overlap the pasted
        // copy wins. data was read before this point, so the paste is not affected by the
        // clearing.
        runTransactional(player, undo, () -> {
            if (clearSource) {
                fillAir(world, source);
                clearCells(world, treeExtension.keySet());
            }

            paste(world, dst.min(), data);

            // Outside parts keep their offset from the region corner; for example, with source min
            // (0,64,0) and target min (40,64,0), a branch at (-2,70,3) lands at (38,70,3).
            pasteRelativeCells(world, source.min(), dst.min(), treeExtension);

            // The emptied source edge is healed only when it was actually cleared; the target edge
            // is always healed.
            if (clearSource) healForestEdgeImmediate(world, source, FOREST_EDGE_RADIUS);
            healForestEdgeImmediate(world, dst, FOREST_EDGE_RADIUS);
        });
    }

    /**
     * Exchanges the contents of two equal-sized boxes in one dimension, each together with the
     * spruce parts sticking out of it. Overlapping boxes are refused, because the second paste
     * would overwrite part of the first.
     */
    public static void swap(class_3222 player, PlotRegion first, PlotRegion second) {
        first.validate();
        second.validate();
        if (!first.dimension.equals(second.dimension)) {
            throw new IllegalArgumentException("Swap Regions работает только внутри одного измерения.");
        }
        if (!first.sameSize(second)) {
            throw new IllegalArgumentException("Для Swap области должны быть одинакового размера.");
        }
        if (intersects(first, second)) {
            throw new IllegalArgumentException("Swap Regions: области не должны пересекаться.");
        }

        class_3218 world = world(player.method_51469().method_8503(), first.dimension);
        checkHeight(world, first);
        checkHeight(world, second);

        // Both extensions and both region copies are read before any write, so neither paste sees
        // the other's result.
        LinkedHashMap<class_2338, Cell> extA = captureBoundarySpruceExtension(world, first, FOREST_EDGE_RADIUS);
        LinkedHashMap<class_2338, Cell> extB = captureBoundarySpruceExtension(world, second, FOREST_EDGE_RADIUS);
        Undo undo = captureUnion(player.method_51469().method_8503(), "Swap Regions + Heal Forest Edge", List.of(expandForForest(world, first), expandForForest(world, second)));
        RegionData da = capture(world, first);
        RegionData db = capture(world, second);

        runTransactional(player, undo, () -> {
            // Extensions are cleared before both pastes, so a branch cell inside the other region
            // does not erase what is pasted there, and then pasted at the other region's origin,
            // so each tree's outside part follows its trunk.
            clearCells(world, extA.keySet());
            clearCells(world, extB.keySet());
            paste(world, first.min(), db);
            paste(world, second.min(), da);
            pasteRelativeCells(world, first.min(), second.min(), extA);
            pasteRelativeCells(world, second.min(), first.min(), extB);
            healForestEdgeImmediate(world, first, FOREST_EDGE_RADIUS);
            healForestEdgeImmediate(world, second, FOREST_EDGE_RADIUS);
        });
    }

    /**
     * Returns the total number of cells written, counting both the stamped-spruce repair and the
     * edge pass. The snapshot covers the widened box, so the whole result can be undone.
     */
    public static int healForestEdge(class_3222 player, PlotRegion region) {
        region.validate();
        class_3218 world = world(player.method_51469().method_8503(), region.dimension);
        checkHeight(world, region);
        // The snapshot covers the region widened by FOREST_EDGE_RADIUS, the full reach of
        // healForestEdgeImmediate and of the stamped-spruce repair.
        PlotRegion expanded = expandForForest(world, region);
        Undo undo = captureUnion(player.method_51469().method_8503(), "Heal Forest Edge", List.of(expanded));
        // A one-element array lets the lambda hand its count back out.
        int[] changed = {0};
        // Stamped spruces are rebuilt first, so the edge pass sees them whole and keeps them.
        runTransactional(player, undo, () -> changed[0] = ForestStampRepair.heal(world, region, FOREST_EDGE_RADIUS)
                + healForestEdgeImmediate(world, region, FOREST_EDGE_RADIUS));
        return changed[0];
    }

    /**
     * Copies a sub-box of the master plot to the same relative place in every other enabled plot
     * that has the master's dimension and size. Returns the number of target plots written.
     */
    public static int massApply(class_3222 player, String masterId, PlotRegion source, Set<String> excluded) {
        source.validate();
        Store store = Store.get(player.method_51469().method_8503());
        Plot master = requirePlot(store, masterId);
        if (!master.dimension.equals(source.dimension)) {
            throw new IllegalArgumentException("Мастер-плот и область в разных измерениях.");
        }

        // Offsets of the selection inside the master plot; subtractExact turns an int overflow
        // into an IllegalArgumentException.
        int relX;
        int relY;
        int relZ;
        try {
            relX = Math.subtractExact(source.minX(), master.minX());
            relY = Math.subtractExact(source.minY(), master.minY());
            relZ = Math.subtractExact(source.minZ(), master.minZ());
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Mass Apply: некорректные относительные координаты", e);
        }
        // The long casts keep the sum from wrapping. For example, with master sizeX 32, relX 20
        // and sizeX 16, the sum 36 > 32 means the selection leaves the master and is rejected.
        if (relX < 0 || relY < 0 || relZ < 0
                || (long) relX + source.sizeX() > master.sizeX()
                || (long) relY + source.sizeY() > master.sizeY()
                || (long) relZ + source.sizeZ() > master.sizeZ()) {
            throw new IllegalArgumentException("Выбранная область должна полностью находиться внутри мастер-плота.");
        }

        class_3218 srcWorld = world(player.method_51469().method_8503(), source.dimension);
        RegionData data = capture(srcWorld, source);
        // Targets never include the master itself. An empty list after exclusions is an error, not
        // a silent no-op.
        List<PlotRegion> targets = compatibleTargets(store, master, excluded, source, relX, relY, relZ);
        if (targets.isEmpty()) {
            throw new IllegalArgumentException("Mass Apply: нет подходящих целевых плотов.");
        }

        // The snapshot covers only the target boxes. paste alone writes nothing outside them, and
        // no edge healing runs here.
        Undo undo = captureUnion(player.method_51469().method_8503(), "Mass Apply", targets);
        runTransactional(player, undo, () -> {
            for (PlotRegion r : targets) {
                paste(world(player.method_51469().method_8503(), r.dimension), r.min(), data);
            }
        });
        return targets.size();
    }

    /**
     * Mass Apply with the whole master plot as the selection, so all three relative offsets are
     * zero and each target is replaced entirely.
     */
    public static int syncPlot(class_3222 player, String masterId, Set<String> excluded) {
        Plot master = requirePlot(Store.get(player.method_51469().method_8503()), masterId);
        PlotRegion whole = region(master);
        return massApply(player, masterId, whole, excluded);
    }

    /**
     * Plans snow for a single region with settings.seed as given; uniqueSeedPerPlot has no effect
     * here.
     */
    public static int naturalizeSnow(class_3222 player, PlotRegion region, SnowSettings settings) {
        settings.validate();
        validateNaturalRegion(region);
        List<Change> changes = planSnow(world(player.method_51469().method_8503(), region.dimension), region, settings, settings.seed);
        applyNaturalChanges(player, "Snow Naturalizer", changes);
        return changes.size();
    }

    /**
     * Unlike compatibleTargets, this loop does not skip the master, so the master plot is also
     * changed unless it is excluded or disabled. The return value counts planned cell changes, not
     * plots.
     */
    public static int naturalizeSnowPlots(class_3222 player, String masterId, Set<String> excluded, SnowSettings settings) {
        settings.validate();
        Store store = Store.get(player.method_51469().method_8503());
        Plot master = requirePlot(store, masterId);
        List<Change> all = new ArrayList<>();
        int plots = 0;

        // All plots are planned before anything is written, so one applyNaturalChanges call, and
        // one undo entry, covers every plot.
        for (Plot p : store.data.plots) {
            if (!p.enabled || excluded.contains(p.id) || !sameGeometry(master, p)) continue;
            int seed = settings.uniqueSeedPerPlot ? mixSeed(settings.seed, p.id) : settings.seed;
            PlotRegion pr = region(p);
            validateNaturalRegion(pr);
            all.addAll(planSnow(world(player.method_51469().method_8503(), p.dimension), pr, settings, seed));
            plots++;
        }

        // Having no matching plot is reported here; plots that match but need no change are
        // reported by applyNaturalChanges through its empty-list check.
        if (plots == 0) throw new IllegalArgumentException("Нет подходящих плотов для снега.");
        applyNaturalChanges(player, "Snow Naturalizer ×" + plots, all);
        return all.size();
    }

    public static int naturalizeVegetation(class_3222 player, PlotRegion region, VegetationSettings settings) {
        settings.validate();
        validateNaturalRegion(region);
        List<Change> changes = planVegetation(world(player.method_51469().method_8503(), region.dimension), region, settings, settings.seed);
        applyNaturalChanges(player, "Vegetation Naturalizer", changes);
        return changes.size();
    }

    /**
     * Same plan-then-apply flow as naturalizeSnowPlots, with the vegetation planner; the master is
     * included here as well.
     */
    public static int naturalizeVegetationPlots(class_3222 player, String masterId, Set<String> excluded, VegetationSettings settings) {
        settings.validate();
        Store store = Store.get(player.method_51469().method_8503());
        Plot master = requirePlot(store, masterId);
        List<Change> all = new ArrayList<>();
        int plots = 0;

        for (Plot p : store.data.plots) {
            if (!p.enabled || excluded.contains(p.id) || !sameGeometry(master, p)) continue;
            int seed = settings.uniqueSeedPerPlot ? mixSeed(settings.seed, p.id) : settings.seed;
            PlotRegion pr = region(p);
            validateNaturalRegion(pr);
            all.addAll(planVegetation(world(player.method_51469().method_8503(), p.dimension), pr, settings, seed));
            plots++;
        }

        if (plots == 0) throw new IllegalArgumentException("Нет подходящих плотов для растительности.");
        applyNaturalChanges(player, "Vegetation Naturalizer ×" + plots, all);
        return all.size();
    }

    /**
     * Works column by column. It finds existing snow or, if allowed, a bare spot, then derives a
     * layer count from noise, tree cover and wind shelter, and emits a Change only when the result
     * differs from what is there.
     */
    private static List<Change> planSnow(class_3218 world, PlotRegion r, SnowSettings s, int seed) {
        checkHeight(world, r);
        ArrayList<Change> out = new ArrayList<>();
        // Per windDirection, the x and z step of the wind. Direction 0 gives (0,-1), so the cells
        // checked for shelter in that case are at z+1, z+2 and z+3.
        final int[] windX = {0, 1, 1, 1, 0, -1, -1, -1};
        final int[] windZ = {-1, -1, 0, 1, 1, 1, 0, -1};

        for (int x = r.minX(); x <= r.maxX(); x++) {
            for (int z = r.minZ(); z <= r.maxZ(); z++) {
                class_2338 snowPos = null;
                boolean existed = false;

                // The topmost snow cell in the column within the region is the one adjusted; any
                // snow lower down is left alone.
                for (int y = r.maxY(); y >= r.minY(); y--) {
                    class_2338 p = new class_2338(x, y, z);
                    if (world.method_8320(p).method_27852(class_2246.field_10477)) {
                        snowPos = p;
                        existed = true;
                        break;
                    }
                }

                // В колонне без снега ищем голую поверхность, куда его можно положить.
                if (snowPos == null && s.fillBareSurfaces) {
                    snowPos = findBareSnowPosition(world, r, x, z, s);
                }

                if (snowPos == null) continue;
                class_2338 below = snowPos.method_10074();

                class_2680 base = world.method_8320(below);
                // The path check also applies to existing snow, so snow lying on a path base is
                // never resized or removed.
                if (s.protectPaths && isPathBase(base)) continue;
                // The natural-base check is applied only to new snow; existing snow is adjusted
                // whatever lies under it.
                if (!existed && s.protectBuilds && !isNaturalBase(base)) continue;

                int lx = x - r.minX();
                int lz = z - r.minZ();
                // Noise in [-1,1) scaled by variation. For example, averageLayers 2, variation 2
                // and n = 0.4 give 2 + round(0.8) = 3. Positions are relative to the region, so
                // equal plots with equal seeds match.
                double n = smoothNoise(lx / (double) s.patchSize, lz / (double) s.patchSize, seed);
                int layers = s.averageLayers + (int) Math.round(n * s.variation);

                if (s.underTreesLess && coveredByTree(world, snowPos)) {
                    // One layer less under cover, and one more off when the hash exceeds 0.72,
                    // which happens in about 28% of covered columns.
                    layers -= 1 + (hashUnit(lx, lz, seed ^ 0x5F3759DF) > 0.72 ? 1 : 0);
                }

                if (s.driftStrength > 0) {
                    int obstruction = 0;
                    int dx = windX[s.windDirection];
                    int dz = windZ[s.windDirection];
                    // The nearest blocking cell upwind counts most: distance 1 gives 3, distance 3
                    // gives 1. Empty cells, snow and cells tagged field_15503 do not block.
                    for (int d = 1; d <= 3; d++) {
                        class_2680 upstream = world.method_8320(snowPos.method_10069(-dx * d, 0, -dz * d));
                        if (!upstream.method_26215() && !upstream.method_27852(class_2246.field_10477) && !upstream.method_26164(class_3481.field_15503)) {
                            obstruction = 4 - d;
                            break;
                        }
                    }
                    if (obstruction > 0) {
                        // For example, obstruction 3 at driftStrength 55 adds round(1.65) = 2
                        // layers.
                        layers += (int) Math.round(obstruction * (s.driftStrength / 100.0));
                    }
                }

                // The count is clamped to 1..8 when keepCoverage is on, or 0..8 otherwise; only 0
                // can lead to removal.
                int minLayers = s.keepCoverage ? 1 : 0;
                layers = Math.max(minLayers, Math.min(8, layers));
                class_2680 old = world.method_8320(snowPos);

                // For existing snow: a count of 0 clears the cell, a different count rewrites it,
                // and an equal count produces no Change.
                if (old.method_27852(class_2246.field_10477)) {
                    int oldLayers = old.method_11654(class_2488.field_11518);
                    if (layers == 0) {
                        out.add(new Change(world.method_27983(), snowPos.method_10062(), class_2246.field_10124.method_9564()));
                    } else if (oldLayers != layers) {
                        out.add(new Change(world.method_27983(), snowPos.method_10062(),
                                class_2246.field_10477.method_9564().method_11657(class_2488.field_11518, layers)));
                    }
                    continue;
                }

                // New snow is planned only if the state with the chosen layer count passes
                // method_26184 at that position.
                if (layers > 0) {
                    class_2680 snow = class_2246.field_10477.method_9564().method_11657(class_2488.field_11518, layers);
                    if (snow.method_26184(world, snowPos)) {
                        out.add(new Change(world.method_27983(), snowPos.method_10062(), snow));
                    }
                }
            }
        }
        return out;
    }

    /**
     * Scans down from the region top and returns the highest empty cell whose base below passes
     * all checks. The loop stops above minY, so the base always stays inside the region. Returns
     * null if nothing qualifies.
     */
    private static class_2338 findBareSnowPosition(class_3218 world, PlotRegion r, int x, int z, SnowSettings s) {
        for (int y = r.maxY(); y > r.minY(); y--) {
            class_2338 air = new class_2338(x, y, z);
            if (!world.method_8320(air).method_26215()) continue;

            class_2338 basePos = air.method_10074();
            class_2680 base = world.method_8320(basePos);
            // An empty or snow base is skipped, so the scan keeps going down past it.
            if (base.method_26215() || base.method_27852(class_2246.field_10477)) continue;
            if (s.protectPaths && isPathBase(base)) continue;
            if (s.protectBuilds && !isNaturalBase(base)) continue;
            if (!openToSkyOrTreeCanopy(world, r, air)) continue;

            class_2680 snow = class_2246.field_10477.method_9564();
            // The test uses the default snow state. planSnow later checks again with the real
            // layer count.
            if (snow.method_26184(world, air)) return air;
        }
        return null;
    }

    /**
     * True when the cell is at or above the value of heightmap field_13203 for its column.
     */
    private static boolean openToSkyOrTreeCanopy(class_3218 world, PlotRegion r, class_2338 from) {
        return from.method_10264() >= world.method_8624(class_2902.class_2903.field_13203, from.method_10263(), from.method_10260());
    }

    /**
     * Runs four phases in a fixed order into one LinkedHashMap: collect templates, thin ground
     * plants, thin trees, add plants. A later phase can overwrite an earlier entry for the same
     * position, and entries already equal to the world are dropped at the end.
     */
    private static List<Change> planVegetation(class_3218 world, PlotRegion r, VegetationSettings s, int seed) {
        checkHeight(world, r);
        LinkedHashMap<class_2338, class_2680> changes = new LinkedHashMap<>();

        // Добавляем только те же растения, которые уже встречаются в области.
        ArrayList<class_2680> groundTemplates = new ArrayList<>();
        // The list keeps one entry per matching cell, duplicates included, so a plant that appears
        // more often in the region is picked more often when adding.
        for (class_2338 p : class_2338.method_10097(r.min(), r.max())) {
            class_2680 st = world.method_8320(p);
            if (isGroundVegetation(st) && isAddableGround(st)) groundTemplates.add(st);
        }

        class_2338.method_10097(r.min(), r.max()).forEach(origin -> {
            class_2338 p = origin.method_10062();
            class_2680 st = world.method_8320(p);
            // Hash inputs are offsets from the region minimum, with y and z folded into one value
            // (ly * 31 + lz), so equal plots with equal seeds thin the same cells.
            if (isGroundVegetation(st) && hashUnit(p.method_10263() - r.minX(), (p.method_10264() - r.minY()) * 31 + p.method_10260() - r.minZ(), seed) < s.groundThinPercent / 100.0) {
                changes.put(p, class_2246.field_10124.method_9564());
            }
        });

        if (s.treeThinPercent > 0) {
            for (int x = r.minX(); x <= r.maxX(); x++) {
                for (int z = r.minZ(); z <= r.maxZ(); z++) {
                    for (int y = r.minY(); y <= r.maxY(); y++) {
                        class_2338 base = new class_2338(x, y, z);
                        class_2680 st = world.method_8320(base);
                        // Only the lowest cell of a vertical run tagged field_15475 counts as a
                        // trunk base; cells with the same tag directly below are skipped.
                        if (!st.method_26164(class_3481.field_15475) || world.method_8320(base.method_10074()).method_26164(class_3481.field_15475)) continue;
                        // Each base is chosen with probability treeThinPercent/100, using a seed
                        // variant separate from the ground thinning.
                        if (hashUnit((x - r.minX()) * 17 + (y - r.minY()), (z - r.minZ()) * 29, seed ^ 0x1F123BB5) >= s.treeThinPercent / 100.0) continue;

                        ArrayList<class_2338> trunk = new ArrayList<>();
                        class_2338 q = base;
                        // Climbs at most 28 cells and never leaves the region, so a tree cut by
                        // the region top is measured only up to that top.
                        for (int h = 0; h < 28 && rContains(r, q) && world.method_8320(q).method_26164(class_3481.field_15475); h++, q = q.method_10084()) {
                            trunk.add(q.method_10062());
                        }

                        if (trunk.size() < 2 || !looksLikeTree(world, r, trunk)) continue;

                        // With keepStumps the base cell stays and only the cells above it are
                        // cleared.
                        int from = s.keepStumps ? 1 : 0;
                        for (int i = from; i < trunk.size(); i++) changes.put(trunk.get(i), class_2246.field_10124.method_9564());

                        // Cells tagged field_15503 within a 5×5×5 box around each trunk cell and
                        // inside the region are each cleared with probability 0.78.
                        for (class_2338 t : trunk) {
                            for (int ox = -2; ox <= 2; ox++) {
                                for (int oy = -2; oy <= 2; oy++) {
                                    for (int oz = -2; oz <= 2; oz++) {
                                        class_2338 lp = t.method_10069(ox, oy, oz);
                                        if (rContains(r, lp) && world.method_8320(lp).method_26164(class_3481.field_15503)
                                                && hashUnit(lp.method_10263() - r.minX(), (lp.method_10264() - r.minY()) * 37 + lp.method_10260() - r.minZ(), seed ^ 0x6A09E667) < 0.78) {
                                            changes.put(lp.method_10062(), class_2246.field_10124.method_9564());
                                        }
                                    }
                                }
                            }
                        }
                        // Jumps to the trunk top so its cells are not taken as new bases. For
                        // example, a base at y 64 with 5 cells sets y to 68, and the loop step
                        // continues at 69.
                        y += trunk.size() - 1;
                    }
                }
            }
        }

        // Additions need at least one template. A column is tried with probability
        // groundAddPercent/100, and only its highest empty cell above a natural base is used.
        if (s.groundAddPercent > 0 && !groundTemplates.isEmpty()) {
            for (int x = r.minX(); x <= r.maxX(); x++) {
                for (int z = r.minZ(); z <= r.maxZ(); z++) {
                    if (hashUnit(x - r.minX(), z - r.minZ(), seed ^ 0x3C6EF372) >= s.groundAddPercent / 100.0) continue;
                    class_2338 top = findGroundAir(world, r, x, z);
                    // Skips a spot already planned by an earlier phase, which keeps an addition
                    // from undoing a removal.
                    if (top == null || changes.containsKey(top) || !world.method_8320(top).method_26215()) continue;
                    // The clamp guards the index; for example, with 10 templates and u = 0.37, the
                    // floor gives index 3.
                    int pick = (int) Math.floor(hashUnit((x - r.minX()) * 13, (z - r.minZ()) * 19, seed ^ 0xBB67AE85) * groundTemplates.size());
                    pick = Math.min(groundTemplates.size() - 1, Math.max(0, pick));
                    class_2680 candidate = groundTemplates.get(pick);
                    if (candidate.method_26184(world, top)) changes.put(top, candidate);
                }
            }
        }

        // Drops entries whose planned state already equals the world, so the returned size counts
        // only real writes.
        ArrayList<Change> out = new ArrayList<>(changes.size());
        for (Map.Entry<class_2338, class_2680> e : changes.entrySet()) {
            if (!world.method_8320(e.getKey()).equals(e.getValue())) {
                out.add(new Change(world.method_27983(), e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    /**
     * An empty plan is an error carrying the label. Positions are snapshotted before the grouped
     * writes, and dimensions whose world is missing are skipped both in the snapshot and in the
     * writes.
     */
    private static void applyNaturalChanges(class_3222 player, String label, List<Change> changes) {
        if (changes.isEmpty()) throw new IllegalArgumentException(label + ": подходящих блоков для изменения не найдено.");

        MinecraftServer server = player.method_51469().method_8503();
        Undo undo = capturePositions(server, label, changes);
        Map<class_5321<class_1937>, ArrayList<Change>> by = new LinkedHashMap<>();
        for (Change c : changes) by.computeIfAbsent(c.dimension, k -> new ArrayList<>()).add(c);

        runTransactional(player, undo, () -> {
            for (Map.Entry<class_5321<class_1937>, ArrayList<Change>> group : by.entrySet()) {
                class_3218 w = server.method_3847(group.getKey());
                if (w == null) continue;
                // All states in a dimension are written before any method_8452 call, so those
                // calls see the finished arrangement rather than a half-written one.
                for (Change c : group.getValue()) {
                    w.method_8544(c.pos);
                    w.method_8652(c.pos, c.state, 50);
                }
                for (Change c : group.getValue()) {
                    w.method_8452(c.pos, w.method_8320(c.pos).method_26204(), null);
                }
            }
        });
    }

    /**
     * Собирает части натуральных ёлок, которые пересекают границу области и лежат снаружи:
     * связные еловые брёвна, еловую листву вокруг них и снег поверх этих блоков.
     */
    private static LinkedHashMap<class_2338, Cell> captureBoundarySpruceExtension(class_3218 world, PlotRegion r, int radius) {
        // Seeds are face cells holding a spruce log whose neighbour straight out across that face
        // is also a spruce log outside the region. Edge cells are checked on two faces, and the
        // set drops the duplicate.
        LinkedHashSet<class_2338> seeds = new LinkedHashSet<>();
        for (int y = r.minY(); y <= r.maxY(); y++) {
            for (int z = r.minZ(); z <= r.maxZ(); z++) {
                collectBoundarySeed(world, r, new class_2338(r.minX(), y, z), -1, 0, seeds);
                collectBoundarySeed(world, r, new class_2338(r.maxX(), y, z), 1, 0, seeds);
            }
            for (int x = r.minX(); x <= r.maxX(); x++) {
                collectBoundarySeed(world, r, new class_2338(x, y, r.minZ()), 0, -1, seeds);
                collectBoundarySeed(world, r, new class_2338(x, y, r.maxZ()), 0, 1, seeds);
            }
        }

        // A component reached from several seeds is handled only once.
        LinkedHashSet<class_2338> handledLogs = new LinkedHashSet<>();
        LinkedHashSet<class_2338> extension = new LinkedHashSet<>();
        for (class_2338 seed : seeds) {
            if (handledLogs.contains(seed)) continue;
            LinkedHashSet<class_2338> logs = collectSpruceLogComponent(world, r, seed, radius);
            handledLogs.addAll(logs);
            // Components that fail the natural-tree test are skipped whole, and their outside
            // parts stay where they are.
            if (!looksLikeNaturalSpruce(world, logs)) continue;

            for (class_2338 log : logs) if (!rContains(r, log)) extension.add(log);
            LinkedHashSet<class_2338> leaves = new LinkedHashSet<>();
            for (class_2338 log : logs) {
                for (int ox = -FOREST_LEAF_RADIUS; ox <= FOREST_LEAF_RADIUS; ox++) {
                    for (int oy = -FOREST_LEAF_RADIUS + 1; oy <= FOREST_LEAF_RADIUS; oy++) {
                        for (int oz = -FOREST_LEAF_RADIUS; oz <= FOREST_LEAF_RADIUS; oz++) {
                            // Keeps a rough horizontal disc: offsets with ox² + oz² ≤ 18 pass, so
                            // (4,1) with 17 is kept and (4,4) with 32 is not.
                            if (ox * ox + oz * oz > FOREST_LEAF_RADIUS * FOREST_LEAF_RADIUS + 2) continue;
                            class_2338 q = log.method_10069(ox, oy, oz);
                            if (withinExpanded(r, q, radius) && isSpruceLeaves(world.method_8320(q))) leaves.add(q.method_10062());
                        }
                    }
                }
            }
            for (class_2338 leaf : leaves) if (!rContains(r, leaf)) extension.add(leaf);

            // Снег, лежащий на вынесенных блоках, переносим вместе с ними.
            ArrayList<class_2338> base = new ArrayList<>(extension);
            // Iterates over a copy because extension grows inside the loop. The copy holds every
            // tree handled so far, so snow on earlier trees' cells is checked again and the set
            // drops the repeats.
            for (class_2338 q : base) {
                class_2338 up = q.method_10084();
                if (withinExpanded(r, up, radius) && world.method_8320(up).method_27852(class_2246.field_10477) && !rContains(r, up)) {
                    extension.add(up.method_10062());
                }
            }
        }

        // States and block entity data are copied now, before any edit, so the later clearing
        // cannot change what gets pasted.
        LinkedHashMap<class_2338, Cell> out = new LinkedHashMap<>();
        class_5455 regs = world.method_30349();
        for (class_2338 p : extension) {
            class_2680 state = world.method_8320(p);
            class_2586 be = world.method_8321(p);
            class_2487 nbt = be == null ? null : be.method_38242(regs);
            out.put(p, new Cell(state, nbt == null ? null : nbt.method_10553()));
        }
        return out;
    }

    /**
     * Adds p only if it is a spruce log and the cell one step out along (dx, dz) is a spruce log
     * outside the region.
     */
    private static void collectBoundarySeed(class_3218 world, PlotRegion r, class_2338 p, int dx, int dz, Set<class_2338> out) {
        if (!isSpruceLog(world.method_8320(p))) return;
        class_2338 outside = p.method_10069(dx, 0, dz);
        if (!rContains(r, outside) && isSpruceLog(world.method_8320(outside))) out.add(p.method_10062());
    }

    /**
     * Breadth-first walk over face-adjacent spruce logs, limited to the region widened by radius
     * and to 192 logs. Positions queued more than once are skipped by the contains check.
     */
    private static LinkedHashSet<class_2338> collectSpruceLogComponent(class_3218 world, PlotRegion r, class_2338 seed, int radius) {
        LinkedHashSet<class_2338> out = new LinkedHashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        queue.add(seed.method_10062());
        int maxLogs = 192;
        while (!queue.isEmpty() && out.size() < maxLogs) {
            class_2338 p = queue.removeFirst();
            if (out.contains(p) || !withinExpanded(r, p, radius) || !isSpruceLog(world.method_8320(p))) continue;
            out.add(p.method_10062());
            queue.add(p.method_10084());
            queue.add(p.method_10074());
            queue.add(p.method_10095());
            queue.add(p.method_10072());
            queue.add(p.method_10078());
            queue.add(p.method_10067());
        }
        return out;
    }

    private static boolean looksLikeNaturalSpruce(class_3218 world, Set<class_2338> logs) {
        // A tree passes if it has 3 to 192 logs spanning at least 3 levels, has a column with 3 or
        // more consecutive logs whose lowest log sits on a natural base (directly or under one
        // snow cell), and has at least 6 spruce leaves near its upper part.
        if (logs.size() < 3 || logs.size() > 192) return false;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        Map<Long, ArrayList<Integer>> columns = new HashMap<>();
        for (class_2338 p : logs) {
            minY = Math.min(minY, p.method_10264());
            maxY = Math.max(maxY, p.method_10264());
            // Packs x into the high 32 bits and z into the low 32 bits; masking z keeps its sign
            // bits from spoiling x, so both can be read back exactly below.
            long key = ((long) p.method_10263() << 32) ^ (p.method_10260() & 0xFFFFFFFFL);
            columns.computeIfAbsent(key, k -> new ArrayList<>()).add(p.method_10264());
        }
        if (maxY - minY < 2) return false;

        boolean rootedVerticalCore = false;
        for (Map.Entry<Long, ArrayList<Integer>> e : columns.entrySet()) {
            ArrayList<Integer> ys = e.getValue();
            ys.sort(Integer::compare);
            int run = 1;
            int best = 1;
            for (int i = 1; i < ys.size(); i++) {
                run = ys.get(i) == ys.get(i - 1) + 1 ? run + 1 : 1;
                best = Math.max(best, run);
            }
            if (best < 3) continue;
            int x = (int) (e.getKey() >> 32);
            int z = (int) (long) e.getKey();
            int low = ys.get(0);
            class_2338 base = new class_2338(x, low, z);
            class_2680 below = world.method_8320(base.method_10074());
            // Uses the lowest log of the column, which may lie below the longest run; the snow
            // case looks two cells down for the natural base.
            if (isNaturalBase(below) || below.method_27852(class_2246.field_10477) && isNaturalBase(world.method_8320(base.method_10087(2)))) {
                rootedVerticalCore = true;
                break;
            }
        }
        if (!rootedVerticalCore) return false;

        // Counting stops at 8, but 6 is enough to pass.
        return spruceLeafCountNear(world, logs, 8) >= 6;
    }

    /**
     * Looser test for leftovers: 2 to 96 logs spanning 3 or more levels, some column with 2 or
     * more logs (not necessarily adjacent), and at least 5 leaves nearby.
     */
    private static boolean looksLikeSpruceFragment(class_3218 world, Set<class_2338> logs) {
        if (logs.size() < 2 || logs.size() > 96) return false;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        Map<Long, Integer> columns = new HashMap<>();
        for (class_2338 p : logs) {
            minY = Math.min(minY, p.method_10264());
            maxY = Math.max(maxY, p.method_10264());
            long key = ((long) p.method_10263() << 32) ^ (p.method_10260() & 0xFFFFFFFFL);
            columns.put(key, columns.getOrDefault(key, 0) + 1);
        }
        int vertical = 0;
        for (int n : columns.values()) vertical = Math.max(vertical, n);
        return maxY - minY >= 2 && vertical >= 2 && spruceLeafCountNear(world, logs, 6) >= 5;
    }

    /**
     * Only logs within 6 levels of the top are scanned. The seen set keeps overlapping boxes from
     * counting one leaf twice, and the scan returns as soon as stopAt is reached.
     */
    private static int spruceLeafCountNear(class_3218 world, Set<class_2338> logs, int stopAt) {
        int leaves = 0;
        int maxY = Integer.MIN_VALUE;
        for (class_2338 p : logs) maxY = Math.max(maxY, p.method_10264());
        HashSet<class_2338> seen = new HashSet<>();
        for (class_2338 log : logs) {
            if (log.method_10264() < maxY - 6) continue;
            for (int ox = -FOREST_LEAF_RADIUS; ox <= FOREST_LEAF_RADIUS; ox++) {
                for (int oy = -FOREST_LEAF_RADIUS + 1; oy <= FOREST_LEAF_RADIUS; oy++) {
                    for (int oz = -FOREST_LEAF_RADIUS; oz <= FOREST_LEAF_RADIUS; oz++) {
                        class_2338 q = log.method_10069(ox, oy, oz);
                        if (seen.add(q.method_10062()) && isSpruceLeaves(world.method_8320(q))) {
                            if (++leaves >= stopAt) return leaves;
                        }
                    }
                }
            }
        }
        return leaves;
    }

    private static boolean isSpruceLog(class_2680 s) {
        return s.method_27852(class_2246.field_10037);
    }

    private static boolean isSpruceLeaves(class_2680 s) {
        return s.method_27852(class_2246.field_9988);
    }

    /**
     * Inclusive box widened by radius on all six sides; the height is not clamped here.
     */
    private static boolean withinExpanded(PlotRegion r, class_2338 p, int radius) {
        return p.method_10263() >= r.minX() - radius && p.method_10263() <= r.maxX() + radius
                && p.method_10264() >= r.minY() - radius && p.method_10264() <= r.maxY() + radius
                && p.method_10260() >= r.minZ() - radius && p.method_10260() <= r.maxZ() + radius;
    }

    /**
     * Widens horizontally by FOREST_EDGE_RADIUS and clamps y to method_31607..method_31600, the
     * same bounds checkHeight accepts, so captureUnion does not reject the widened box near the
     * world floor or ceiling.
     */
    private static PlotRegion expandForForest(class_3218 world, PlotRegion r) {
        int y1 = Math.max(world.method_31607(), r.minY() - FOREST_EDGE_RADIUS);
        int y2 = Math.min(world.method_31600(), r.maxY() + FOREST_EDGE_RADIUS);
        return new PlotRegion(r.dimension,
                new class_2338(r.minX() - FOREST_EDGE_RADIUS, y1, r.minZ() - FOREST_EDGE_RADIUS),
                new class_2338(r.maxX() + FOREST_EDGE_RADIUS, y2, r.maxZ() + FOREST_EDGE_RADIUS));
    }

    /**
     * Writes the same state fillAir uses to every listed position, in the collection's order.
     */
    private static void clearCells(class_3218 world, Collection<class_2338> cells) {
        for (class_2338 p : cells) {
            world.method_8544(p);
            world.method_8652(p, class_2246.field_10124.method_9564(), 50);
        }
    }

    /**
     * Moves captured cells by the shift from sourceOrigin to targetOrigin. States are written
     * first, then block entity data, then method_8452 calls, each in its own pass.
     */
    private static void pasteRelativeCells(class_3218 world, class_2338 sourceOrigin, class_2338 targetOrigin, Map<class_2338, Cell> cells) {
        if (cells.isEmpty()) return;
        class_5455 regs = world.method_30349();
        ArrayList<Map.Entry<class_2338, Cell>> placed = new ArrayList<>();
        for (Map.Entry<class_2338, Cell> e : cells.entrySet()) {
            class_2338 rel = e.getKey().method_10059(sourceOrigin);
            class_2338 p = targetOrigin.method_10081(rel);
            Cell c = e.getValue();
            world.method_8544(p);
            world.method_8652(p, c.state, 50);
            placed.add(Map.entry(p, c));
        }
        for (Map.Entry<class_2338, Cell> e : placed) {
            if (e.getValue().blockEntity != null) loadBlockEntity(world, e.getKey(), e.getValue(), regs);
        }
        for (Map.Entry<class_2338, Cell> e : placed) {
            world.method_8452(e.getKey(), world.method_8320(e.getKey()).method_26204(), null);
        }
    }

    /**
     * Works in three steps. It clears spruce fragments without a root near the edge along with
     * leaves they leave unheld, then thins flat leaf walls on the faces and extends healthy
     * foliage one cell outward, then tops up snow within radius of the edge. Returns the number of
     * cells written.
     */
    private static int healForestEdgeImmediate(class_3218 world, PlotRegion r, int radius) {
        LinkedHashMap<class_2338, class_2680> changes = new LinkedHashMap<>();
        int yMin = Math.max(world.method_31607(), r.minY() - radius);
        int yMax = Math.min(world.method_31600(), r.maxY() + radius);
        HashSet<class_2338> visited = new HashSet<>();

        // У границы ищем обрубки ёлок без корня и удаляем их вместе с листвой,
        // которой рядом не за что держаться.
        for (int x = r.minX() - 2; x <= r.maxX() + 2; x++) {
            for (int z = r.minZ() - 2; z <= r.maxZ() + 2; z++) {
                // Only columns within 2 of the box edge, inside or outside, are searched for
                // fragments.
                if (horizontalDistanceToEdge(r, x, z) > 2) continue;
                for (int y = yMin; y <= yMax; y++) {
                    class_2338 p = new class_2338(x, y, z);
                    if (!isSpruceLog(world.method_8320(p)) || visited.contains(p)) continue;
                    LinkedHashSet<class_2338> logs = collectLocalSpruceLogs(world, p, r, radius, visited);
                    // A component is removed only if it looks like a fragment and not like a
                    // natural tree.
                    if (looksLikeNaturalSpruce(world, logs) || !looksLikeSpruceFragment(world, logs)) continue;

                    // Only logs within radius of the edge are cleared; the rest of a long fragment
                    // stays.
                    for (class_2338 q : logs) if (horizontalDistanceToEdge(r, q.method_10263(), q.method_10260()) <= radius) changes.put(q, class_2246.field_10124.method_9564());
                    for (class_2338 q : logs) {
                        for (int ox = -3; ox <= 3; ox++) {
                            for (int oy = -3; oy <= 3; oy++) {
                                for (int oz = -3; oz <= 3; oz++) {
                                    class_2338 leaf = q.method_10069(ox, oy, oz);
                                    // A leaf near a removed log is cleared only when no spruce log
                                    // outside this fragment lies within 4, so leaves held by a
                                    // neighbouring tree survive.
                                    if (!isSpruceLeaves(world.method_8320(leaf)) || hasHealthySpruceLogNearby(world, leaf, 4, logs)) continue;
                                    if (horizontalDistanceToEdge(r, leaf.method_10263(), leaf.method_10260()) > radius || !withinExpanded(r, leaf, radius)) continue;
                                    changes.put(leaf.method_10062(), class_2246.field_10124.method_9564());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Прорежаем плоские срезы листвы на гранях области и продолжаем живую хвою наружу.
        trimUnsupportedLeafWall(world, r, r.minX(), true, -1, 0, yMin, yMax, changes);
        trimUnsupportedLeafWall(world, r, r.maxX(), true, 1, 0, yMin, yMax, changes);
        trimUnsupportedLeafWall(world, r, r.minZ(), false, 0, -1, yMin, yMax, changes);
        trimUnsupportedLeafWall(world, r, r.maxZ(), false, 0, 1, yMin, yMax, changes);
        // Feathering walks every face cell at every height from yMin to yMax.
        for (int y = yMin; y <= yMax; y++) {
            for (int z = r.minZ(); z <= r.maxZ(); z++) {
                featherLeaf(world, r, new class_2338(r.minX(), y, z), -1, 0, changes);
                featherLeaf(world, r, new class_2338(r.maxX(), y, z), 1, 0, changes);
            }
            for (int x = r.minX(); x <= r.maxX(); x++) {
                featherLeaf(world, r, new class_2338(x, y, r.minZ()), 0, -1, changes);
                featherLeaf(world, r, new class_2338(x, y, r.maxZ()), 0, 1, changes);
            }
        }

        // Planned states equal to the world are skipped, so changed counts only real writes.
        int changed = 0;
        for (Map.Entry<class_2338, class_2680> e : changes.entrySet()) {
            if (world.method_8320(e.getKey()).equals(e.getValue())) continue;
            world.method_8544(e.getKey());
            world.method_8652(e.getKey(), e.getValue(), 50);
            changed++;
        }

        // Досыпаем снег на открытую поверхность у края по толщине соседнего снега.
        LinkedHashMap<class_2338, class_2680> snowChanges = new LinkedHashMap<>();
        // The snow pass covers every column within radius of the edge, both inside and outside the
        // box.
        for (int x = r.minX() - radius; x <= r.maxX() + radius; x++) {
            for (int z = r.minZ() - radius; z <= r.maxZ() + radius; z++) {
                if (horizontalDistanceToEdge(r, x, z) > radius) continue;
                // top is the heightmap value minus one. Columns whose top falls outside the world
                // height range, or whose air cell lies outside yMin..yMax, are skipped.
                int top = world.method_8624(class_2902.class_2903.field_13197, x, z) - 1;
                if (top < world.method_31607() || top >= world.method_31600() || top + 1 < yMin || top + 1 > yMax) continue;
                class_2338 base = new class_2338(x, top, z);
                class_2338 air = base.method_10084();
                class_2680 bs = world.method_8320(base);
                // New snow takes the deepest layer count found nearby; with no snow nearby the
                // column gets none.
                if ((isSpruceLeaves(bs) || isNaturalBase(bs)) && world.method_8320(air).method_26215()) {
                    int layers = nearbySnowLayers(world, air, 2);
                    if (layers > 0) {
                        class_2680 snow = class_2246.field_10477.method_9564().method_11657(class_2488.field_11518, Math.min(8, layers));
                        if (snow.method_26184(world, air)) snowChanges.put(air, snow);
                    }
                }
            }
        }
        for (Map.Entry<class_2338, class_2680> e : snowChanges.entrySet()) {
            // Snow is written only into cells that are still empty.
            if (!world.method_8320(e.getKey()).method_26215()) continue;
            world.method_8652(e.getKey(), e.getValue(), 50);
            changed++;
        }

        return changed;
    }

    /**
     * Like collectSpruceLogComponent, but the visited set is shared across calls, so within one
     * heal pass each log joins only the first component that reaches it.
     */
    private static LinkedHashSet<class_2338> collectLocalSpruceLogs(class_3218 world, class_2338 seed, PlotRegion r, int radius, Set<class_2338> globalVisited) {
        LinkedHashSet<class_2338> out = new LinkedHashSet<>();
        ArrayDeque<class_2338> q = new ArrayDeque<>();
        q.add(seed.method_10062());
        while (!q.isEmpty() && out.size() < 192) {
            class_2338 p = q.removeFirst();
            if (!withinExpanded(r, p, radius) || globalVisited.contains(p) || !isSpruceLog(world.method_8320(p))) continue;
            globalVisited.add(p.method_10062());
            out.add(p.method_10062());
            q.add(p.method_10084());
            q.add(p.method_10074());
            q.add(p.method_10095());
            q.add(p.method_10072());
            q.add(p.method_10078());
            q.add(p.method_10067());
        }
        return out;
    }

    /**
     * Inside the box: distance to the nearest face in x or z, 0 on a face. Outside: the larger of
     * the x and z gaps. For a box x,z 0..15, (3,7) gives 3 and (18,20) gives 5.
     */
    private static int horizontalDistanceToEdge(PlotRegion r, int x, int z) {
        boolean inX = x >= r.minX() && x <= r.maxX();
        boolean inZ = z >= r.minZ() && z <= r.maxZ();
        if (inX && inZ) return Math.min(Math.min(x - r.minX(), r.maxX() - x), Math.min(z - r.minZ(), r.maxZ() - z));
        int dx = x < r.minX() ? r.minX() - x : x > r.maxX() ? x - r.maxX() : 0;
        int dz = z < r.minZ() ? r.minZ() - z : z > r.maxZ() ? z - r.maxZ() : 0;
        return Math.max(dx, dz);
    }

    /**
     * Scans a full cube of side 2·radius+1, 729 cells for radius 4, and returns on the first
     * spruce log not in ignored.
     */
    private static boolean hasHealthySpruceLogNearby(class_3218 world, class_2338 p, int radius, Set<class_2338> ignored) {
        for (int ox = -radius; ox <= radius; ox++) {
            for (int oy = -radius; oy <= radius; oy++) {
                for (int oz = -radius; oz <= radius; oz++) {
                    class_2338 q = p.method_10069(ox, oy, oz);
                    if (!ignored.contains(q) && isSpruceLog(world.method_8320(q))) return true;
                }
            }
        }
        return false;
    }

    private static boolean hasSpruceLogNearby(class_3218 world, class_2338 p, int radius, Set<class_2338> ignored) {
        return hasHealthySpruceLogNearby(world, p, radius, ignored);
    }

    /**
     * On one face, finds vertical runs of leaves that face open air outward and have no spruce log
     * within 5. Runs of 5 or more are thinned: the first, the last and every even-indexed cell are
     * cleared. For a run of 6 that leaves indices 1 and 3.
     */
    private static void trimUnsupportedLeafWall(class_3218 world, PlotRegion r, int fixed, boolean xFixed, int dx, int dz, int yMin, int yMax, Map<class_2338, class_2680> changes) {
        int from = xFixed ? r.minZ() : r.minX();
        int to = xFixed ? r.maxZ() : r.maxX();
        for (int h = from; h <= to; h++) {
            int runStart = Integer.MIN_VALUE;
            int runLen = 0;
            ArrayList<class_2338> run = new ArrayList<>();
            // The extra step above yMax uses a null position, which ends the loop with a non-leaf
            // and so flushes the last run.
            for (int y = yMin; y <= yMax + 1; y++) {
                class_2338 p = y <= yMax ? (xFixed ? new class_2338(fixed, y, h) : new class_2338(h, y, fixed)) : null;
                boolean clipped = p != null && isSpruceLeaves(world.method_8320(p))
                        && world.method_8320(p.method_10069(dx, 0, dz)).method_26215()
                        && !hasSpruceLogNearby(world, p, 5, Set.of());
                if (clipped) {
                    if (runLen == 0) runStart = y;
                    runLen++;
                    run.add(p.method_10062());
                } else {
                    if (runLen >= 5) {
                        for (int i = 0; i < run.size(); i++) {
                            class_2338 q = run.get(i);
                            if (i == 0 || i == run.size() - 1 || (i & 1) == 0) changes.put(q, class_2246.field_10124.method_9564());
                        }
                    }
                    run.clear();
                    runLen = 0;
                    runStart = Integer.MIN_VALUE;
                }
            }
        }
    }

    /**
     * Copies an edge leaf one cell outward when a spruce log lies within 4, the outward cell is
     * empty and at least 5 of its 26 neighbours are spruce leaves. Each call adds at most one
     * cell.
     */
    private static void featherLeaf(class_3218 world, PlotRegion r, class_2338 edge, int dx, int dz, Map<class_2338, class_2680> changes) {
        class_2680 leaf = world.method_8320(edge);
        if (!isSpruceLeaves(leaf) || !hasSpruceLogNearby(world, edge, 4, Set.of())) return;
        class_2338 out = edge.method_10069(dx, 0, dz);
        if (!world.method_8320(out).method_26215()) return;

        int neighbors = 0;
        for (int ox = -1; ox <= 1; ox++) {
            for (int oy = -1; oy <= 1; oy++) {
                for (int oz = -1; oz <= 1; oz++) {
                    if ((ox != 0 || oy != 0 || oz != 0) && isSpruceLeaves(world.method_8320(edge.method_10069(ox, oy, oz)))) neighbors++;
                }
            }
        }
        if (neighbors >= 5) changes.put(out.method_10062(), leaf);
    }

    /**
     * Returns the deepest snow layer count in a 5×5 area one cell above and below pos, pos itself
     * included, or 0 when none is found.
     */
    private static int nearbySnowLayers(class_3218 world, class_2338 pos, int radius) {
        int best = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    class_2680 s = world.method_8320(pos.method_10069(dx, dy, dz));
                    if (s.method_27852(class_2246.field_10477)) best = Math.max(best, s.method_11654(class_2488.field_11518));
                }
            }
        }
        return best;
    }
    /**
     * Moves the selection by the master offsets into every other enabled plot of matching
     * geometry. One overflowing target aborts the whole operation.
     */
    private static List<PlotRegion> compatibleTargets(Store store, Plot master, Set<String> excluded, PlotRegion source, int relX, int relY, int relZ) {
        List<PlotRegion> targets = new ArrayList<>();
        for (Plot p : store.data.plots) {
            if (!p.enabled || p.id.equals(master.id) || excluded.contains(p.id) || !sameGeometry(master, p)) continue;

            int x;
            int y;
            int z;
            try {
                x = safeAdd(p.minX(), relX);
                y = safeAdd(p.minY(), relY);
                z = safeAdd(p.minZ(), relZ);
                PlotRegion r = new PlotRegion(p.dimension,
                        new class_2338(x, y, z),
                        new class_2338(safeAdd(x, source.sizeX() - 1), safeAdd(y, source.sizeY() - 1),
                                safeAdd(z, source.sizeZ() - 1)));
                r.validate();
                targets.add(r);
            } catch (ArithmeticException e) {
                throw new IllegalArgumentException("Mass Apply: координаты целевого плота выходят за допустимый диапазон", e);
            }
        }
        return targets;
    }

    /**
     * Geometry means the same dimension and the same size on all three axes; position is not
     * compared.
     */
    private static boolean sameGeometry(Plot first, Plot second) {
        return first.dimension.equals(second.dimension)
                && first.sizeX() == second.sizeX()
                && first.sizeY() == second.sizeY()
                && first.sizeZ() == second.sizeZ();
    }

    private static PlotRegion region(Plot p) {
        return new PlotRegion(p.dimension, p.min(), p.max());
    }

    /**
     * Inclusive on all bounds.
     */
    private static boolean rContains(PlotRegion r, class_2338 p) {
        return p.method_10263() >= r.minX() && p.method_10263() <= r.maxX()
                && p.method_10264() >= r.minY() && p.method_10264() <= r.maxY()
                && p.method_10260() >= r.minZ() && p.method_10260() <= r.maxZ();
    }

    /**
     * Highest empty cell whose non-empty base below is natural; the loop stops above minY, so the
     * base stays inside the region.
     */
    private static class_2338 findGroundAir(class_3218 world, PlotRegion r, int x, int z) {
        for (int y = r.maxY(); y > r.minY(); y--) {
            class_2338 p = new class_2338(x, y, z);
            if (world.method_8320(p).method_26215() && !world.method_8320(p.method_10074()).method_26215() && isNaturalBase(world.method_8320(p.method_10074()))) return p;
        }
        return null;
    }

    /**
     * True if any of the 8 cells directly above carries tag field_15503 or field_15475.
     */
    private static boolean coveredByTree(class_3218 world, class_2338 p) {
        for (int y = 1; y <= 8; y++) {
            class_2680 s = world.method_8320(p.method_10086(y));
            if (s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_15475)) return true;
        }
        return false;
    }

    private static boolean isPathBase(class_2680 s) {
        return s.method_27852(class_2246.field_10194) || s.method_27852(class_2246.field_10255)
                || s.method_27852(class_2246.field_10445) || s.method_27852(class_2246.field_9989);
    }

    /**
     * field_10255 is also in isPathBase, so with protectPaths on it is skipped before this check
     * matters.
     */
    private static boolean isNaturalBase(class_2680 s) {
        return s.method_27852(class_2246.field_10219) || s.method_27852(class_2246.field_10566)
                || s.method_27852(class_2246.field_10253) || s.method_27852(class_2246.field_10520)
                || s.method_27852(class_2246.field_10402) || s.method_27852(class_2246.field_28685)
                || s.method_27852(class_2246.field_37576) || s.method_27852(class_2246.field_10255)
                || s.method_27852(class_2246.field_10340) || s.method_27852(class_2246.field_10115)
                || s.method_27852(class_2246.field_10508) || s.method_27852(class_2246.field_10474)
                || s.method_27852(class_2246.field_27165) || s.method_27852(class_2246.field_28888)
                || s.method_27852(class_2246.field_10102) || s.method_27852(class_2246.field_10534)
                || s.method_27852(class_2246.field_10491);
    }

    private static boolean isGroundVegetation(class_2680 s) {
        return s.method_27852(class_2246.field_10479) || s.method_27852(class_2246.field_10112)
                || s.method_27852(class_2246.field_10214) || s.method_27852(class_2246.field_10313)
                || s.method_27852(class_2246.field_10428) || s.method_27852(class_2246.field_16999);
    }

    /**
     * Four of the six ground plants; the other two can be thinned but are never added.
     */
    private static boolean isAddableGround(class_2680 s) {
        return s.method_27852(class_2246.field_10479) || s.method_27852(class_2246.field_10112)
                || s.method_27852(class_2246.field_10428) || s.method_27852(class_2246.field_16999);
    }

    /**
     * Looks only at the top 4 trunk cells, in a 7×6×7 box clipped to the region, and needs 6
     * distinct cells tagged field_15503.
     */
    private static boolean looksLikeTree(class_3218 world, PlotRegion r, List<class_2338> trunk) {
        if (trunk.size() < 3) return false;
        HashSet<class_2338> seen = new HashSet<>();
        int leaves = 0;
        int start = Math.max(0, trunk.size() - 4);
        for (int i = start; i < trunk.size(); i++) {
            class_2338 t = trunk.get(i);
            for (int ox = -3; ox <= 3; ox++) {
                for (int oy = -2; oy <= 3; oy++) {
                    for (int oz = -3; oz <= 3; oz++) {
                        class_2338 q = t.method_10069(ox, oy, oz);
                        if (rContains(r, q) && seen.add(q.method_10062()) && world.method_8320(q).method_26164(class_3481.field_15503) && ++leaves >= 6) return true;
                    }
                }
            }
        }
        return false;
    }

    private static int safeAdd(int left, int right) {
        return Math.addExact(left, right);
    }

    /**
     * int arithmetic may wrap, which is harmless: the result only has to be the same for the same
     * seed and id.
     */
    private static int mixSeed(int seed, String id) {
        return seed * 31 + id.hashCode();
    }

    /**
     * Mixes the seed and both coordinates through multiply and xor-shift steps. The top 53 bits
     * scaled by 2^-53 give a value in [0,1), the same for the same inputs.
     */
    private static double hashUnit(int x, int z, int seed) {
        long h = seed;
        h ^= x * -7046029254386353131L;
        h ^= z * -4417276706812531889L;
        h ^= h >>> 30;
        h *= -4658895280553007687L;
        h ^= h >>> 27;
        h *= -7723592293110705685L;
        h ^= h >>> 31;
        return (h >>> 11) * 0x1.0p-53;
    }

    /**
     * Value noise: random corner values in [-1,1) blended with the smoothstep t²(3−2t). For
     * example, x = 1.5 gives x0 = 1 and weight 0.5, halfway between the corners.
     */
    private static double smoothNoise(double x, double z, int seed) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double tx = x - x0;
        double tz = z - z0;
        tx = tx * tx * (3.0 - 2.0 * tx);
        tz = tz * tz * (3.0 - 2.0 * tz);
        double v00 = hashUnit(x0, z0, seed) * 2.0 - 1.0;
        double v10 = hashUnit(x0 + 1, z0, seed) * 2.0 - 1.0;
        double v01 = hashUnit(x0, z0 + 1, seed) * 2.0 - 1.0;
        double v11 = hashUnit(x0 + 1, z0 + 1, seed) * 2.0 - 1.0;
        return lerp(lerp(v00, v10, tx), lerp(v01, v11, tx), tz);
    }

    private static double lerp(double from, double to, double t) {
        return from + (to - from) * t;
    }

    /**
     * Inclusive overlap on all three axes; boxes in different dimensions never intersect.
     */
    private static boolean intersects(PlotRegion first, PlotRegion second) {
        return first.dimension.equals(second.dimension)
                && first.minX() <= second.maxX() && first.maxX() >= second.minX()
                && first.minY() <= second.maxY() && first.maxY() >= second.minY()
                && first.minZ() <= second.maxZ() && first.maxZ() >= second.minZ();
    }

    /**
     * Returns the first plot with a matching id, or throws with the id in the message.
     */
    private static Plot requirePlot(Store store, String id) {
        return store.data.plots.stream().filter(p -> p.id.equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Неизвестный плот: " + id));
    }

    /**
     * An id that does not parse and a world that is not loaded give different error messages.
     */
    private static class_3218 world(MinecraftServer server, String id) {
        class_2960 parsed = class_2960.method_12829(id);
        if (parsed == null) throw new IllegalArgumentException("Неверное измерение: " + id);
        class_3218 w = server.method_3847(class_5321.method_29179(class_7924.field_41223, parsed));
        if (w == null) throw new IllegalArgumentException("Измерение не загружено: " + id);
        return w;
    }

    /**
     * Accepts minY ≥ method_31607 and maxY ≤ method_31600.
     */
    private static void checkHeight(class_3218 world, PlotRegion r) {
        if (r.minY() < world.method_31607() || r.maxY() >= world.method_31600() + 1) {
            throw new IllegalArgumentException("Область выходит за высоту мира.");
        }
    }

    /**
     * Checks only the dimension and that volume does not overflow; height bounds are checked later
     * by the planners through checkHeight.
     */
    private static void validateNaturalRegion(PlotRegion r) {
        if (r == null || r.dimension == null || r.dimension.isBlank()) {
            throw new IllegalArgumentException("Не задано измерение");
        }
        try {
            r.volume();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Область Naturalizer повреждена или её размер выходит за допустимый диапазон координат", e);
        }
    }

    /**
     * Flat cell array ordered by y, then z, then x. With sx=4 and sz=3, cell (1,2,1) sits at
     * (2·3+1)·4+1 = 29. Exact math makes an oversized region throw instead of wrapping.
     */
    private static final class RegionData {
        final int sx;
        final int sy;
        final int sz;
        final Cell[] cells;

        RegionData(int sx, int sy, int sz) {
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
            int count = Math.multiplyExact(Math.multiplyExact(sx, sy), sz);
            cells = new Cell[count];
        }

        int index(int x, int y, int z) {
            return Math.addExact(Math.multiplyExact(Math.addExact(Math.multiplyExact(y, sz), z), sx), x);
        }
    }

    /**
     * Loops in the same y, z, x order as the index layout; each cell holds its own copy of the
     * block entity data.
     */
    private static RegionData capture(class_3218 world, PlotRegion r) {
        RegionData out = new RegionData(r.sizeX(), r.sizeY(), r.sizeZ());
        class_5455 regs = world.method_30349();

        int ox = r.minX();
        int oy = r.minY();
        int oz = r.minZ();

        for (int y = 0; y < out.sy; y++) {
            for (int z = 0; z < out.sz; z++) {
                for (int x = 0; x < out.sx; x++) {
                    class_2338 p = new class_2338(ox + x, oy + y, oz + z);
                    class_2680 s = world.method_8320(p);
                    class_2586 be = world.method_8321(p);
                    class_2487 nbt = be == null ? null : be.method_38242(regs);
                    out.cells[out.index(x, y, z)] = new Cell(s, nbt == null ? null : nbt.method_10553());
                }
            }
        }
        return out;
    }

    /**
     * Writes every state first, then block entity data, then a method_8452 call per cell, so block
     * entities are loaded into already-final states.
     */
    private static void paste(class_3218 world, class_2338 origin, RegionData data) {
        class_5455 regs = world.method_30349();

        for (int y = 0; y < data.sy; y++) {
            for (int z = 0; z < data.sz; z++) {
                for (int x = 0; x < data.sx; x++) {
                    class_2338 p = origin.method_10069(x, y, z);
                    Cell c = data.cells[data.index(x, y, z)];
                    world.method_8544(p);
                    world.method_8652(p, c.state, 50);
                }
            }
        }

        for (int y = 0; y < data.sy; y++) {
            for (int z = 0; z < data.sz; z++) {
                for (int x = 0; x < data.sx; x++) {
                    Cell c = data.cells[data.index(x, y, z)];
                    if (c.blockEntity != null) {
                        class_2338 p = origin.method_10069(x, y, z);
                        loadBlockEntity(world, p, c, regs);
                    }
                }
            }
        }

        for (int y = 0; y < data.sy; y++) {
            for (int z = 0; z < data.sz; z++) {
                for (int x = 0; x < data.sx; x++) {
                    class_2338 p = origin.method_10069(x, y, z);
                    world.method_8452(p, world.method_8320(p).method_26204(), null);
                }
            }
        }
    }

    /**
     * Writes the same state to every cell of the box.
     */
    private static void fillAir(class_3218 world, PlotRegion r) {
        for (class_2338 p : class_2338.method_10097(r.min(), r.max())) {
            class_2338 q = p.method_10062();
            world.method_8544(q);
            world.method_8652(q, class_2246.field_10124.method_9564(), 50);
        }
    }

    /**
     * Reads every cell of every region before anything changes. Where regions overlap, each
     * position is stored once, which is enough because all reads happen before the edit.
     */
    private static Undo captureUnion(MinecraftServer server, String label, List<PlotRegion> regions) {
        Undo u = new Undo();
        u.label = label;
        HashSet<WorldPos> seen = new HashSet<>();

        for (PlotRegion r : regions) {
            class_3218 w = world(server, r.dimension);
            checkHeight(w, r);
            class_5455 regs = w.method_30349();
            class_5321<class_1937> key = w.method_27983();

            for (class_2338 p : class_2338.method_10097(r.min(), r.max())) {
                class_2338 q = p.method_10062();
                WorldPos wp = new WorldPos(key, q);
                if (!seen.add(wp)) continue;

                class_2680 s = w.method_8320(q);
                class_2586 be = w.method_8321(q);
                class_2487 nbt = be == null ? null : be.method_38242(regs);
                u.cells.add(new UndoCell(key, q, new Cell(s, nbt == null ? null : nbt.method_10553())));
            }
        }
        return u;
    }

    /**
     * Snapshots only the planned positions, once each; positions in a world that is not loaded are
     * skipped.
     */
    private static Undo capturePositions(MinecraftServer server, String label, List<Change> changes) {
        Undo u = new Undo();
        u.label = label;
        HashSet<WorldPos> seen = new HashSet<>();

        for (Change c : changes) {
            WorldPos wp = new WorldPos(c.dimension, c.pos);
            if (!seen.add(wp)) continue;

            class_3218 w = server.method_3847(c.dimension);
            if (w == null) continue;

            class_2680 s = w.method_8320(c.pos);
            class_2586 be = w.method_8321(c.pos);
            class_2487 nbt = be == null ? null : be.method_38242(w.method_30349());
            u.cells.add(new UndoCell(c.dimension, c.pos, new Cell(s, nbt == null ? null : nbt.method_10553())));
        }
        return u;
    }

    /**
     * Groups cells by dimension in first-seen order. Each world then gets three passes: states,
     * block entity data, method_8452 calls. Worlds not loaded are skipped.
     */
    private static void restore(MinecraftServer server, Undo u) {
        Map<class_5321<class_1937>, ArrayList<UndoCell>> byWorld = new LinkedHashMap<>();
        for (UndoCell e : u.cells) byWorld.computeIfAbsent(e.dimension, k -> new ArrayList<>()).add(e);

        for (Map.Entry<class_5321<class_1937>, ArrayList<UndoCell>> group : byWorld.entrySet()) {
            class_3218 w = server.method_3847(group.getKey());
            if (w == null) continue;

            class_5455 regs = w.method_30349();

            for (UndoCell e : group.getValue()) {
                w.method_8544(e.pos);
                w.method_8652(e.pos, e.cell.state, 50);
            }

            for (UndoCell e : group.getValue()) {
                Cell c = e.cell;
                if (c.blockEntity == null) continue;

                loadBlockEntity(w, e.pos, c, regs);
            }

            for (UndoCell e : group.getValue()) {
                w.method_8452(e.pos, w.method_8320(e.pos).method_26204(), null);
            }
        }
    }

    /**
     * Reuses the existing block entity when method_61176 accepts the state; otherwise it builds a
     * new one from the data and adds it. Any failure is rethrown with the position, so a
     * transaction can roll back.
     */
    private static void loadBlockEntity(class_3218 world, class_2338 pos, Cell cell, class_7225.class_7874 regs) {
        class_2586 be = world.method_8321(pos);
        try {
            if (be != null && be.method_61176(cell.state)) {
                be.method_58690(class_11352.method_71417(class_8942.field_60348, regs, cell.blockEntity.method_10553()));
                be.method_5431();
                world.method_14178().method_14128(pos);
            } else {
                world.method_8544(pos);
                be = class_2586.method_11005(pos, cell.state, cell.blockEntity.method_10553(), regs);
                if (be == null) {
                    throw new IllegalStateException("не удалось восстановить BlockEntity");
                } else {
                    world.method_8438(be);
                    be.method_5431();
                    world.method_14178().method_14128(pos);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("BlockEntity " + pos.method_23854() + ": "
                    + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage()), e);
        }
    }

    /**
     * The undo is committed only after the action succeeds. On a RuntimeException the snapshot is
     * written back, a failed rollback is only logged, and the original exception is rethrown, so
     * the player's previous undo entry stays unchanged.
     */
    private static void runTransactional(class_3222 player, Undo undo, Runnable action) {
        try {
            action.run();
            commitUndo(player, undo);
        } catch (RuntimeException e) {
            try {
                restore(player.method_51469().method_8503(), undo);
            } catch (Exception rollback) {
                Whiteout.LOG.error("Plot Tools rollback failed after {}", undo.label, rollback);
            }
            throw e;
        }
    }

    /**
     * Replaces any earlier undo for this player; the map for a server is created on first use.
     */
    private static void commitUndo(class_3222 player, Undo undo) {
        UNDO.computeIfAbsent(player.method_51469().method_8503(), k -> new HashMap<>())
                .put(player.method_5667(), undo);
    }
}
