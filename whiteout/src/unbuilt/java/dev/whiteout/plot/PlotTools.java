/*
 * Edits plot regions on the server: it moves, swaps and bulk-copies block regions, heals forest
 * edges, and applies seeded snow and vegetation changes. Every public operation validates its
 * input first. It then captures the current state and block-entity data of each cell it may touch
 * into an Undo, and only after that edits the world inside runTransactional. If a RuntimeException
 * escapes, runTransactional restores that capture; otherwise it stores it as the player's single
 * undo entry in the per-server UNDO map. Move and swap also carry spruce branches that cross the
 * region's side faces, and the naturalizers plan their whole Change list before touching any
 * block.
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
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class PlotTools {
    private PlotTools() {}

    /**
     * One undo entry per player UUID, grouped by server; a new successful operation replaces the
     * player's previous entry, so only the latest action can be undone. The WeakHashMap key lets a
     * server's entries go once the server object is no longer reachable.
     */
    private static final Map<MinecraftServer, Map<UUID, Undo>> UNDO = new WeakHashMap<>();

    /**
     * Reach, in blocks, of the forest search around a region. expandForForest hard-codes the same
     * 8 for the undo capture, so captured branch cells stay inside the undo box only while the two
     * values match.
     */
    public static final int FOREST_EDGE_RADIUS = 8;
    /**
     * Horizontal reach of the leaf scan around each log; the scans use it as a disc of squared
     * radius 4*4+2 = 18 and a vertical span of -3..4.
     */
    private static final int FOREST_LEAF_RADIUS = 4;

    /** 특정 서버 월드의 Plot Tools undo-cache만 비운다. 다른 세이브의 스토어는 유지한다. */
    public static void clear(MinecraftServer server) { UNDO.remove(server); }

    /**
     * True only when this server has a stored entry for this owner; undo consumes the entry, so
     * this turns false after an undo.
     */
    public static boolean hasUndo(MinecraftServer server, UUID owner) {
        Map<UUID, Undo> byOwner = UNDO.get(server);
        return byOwner != null && byOwner.containsKey(owner);
    }

    /**
     * Restores the player's last captured cells and tells the player. A missing server returns
     * silently, while a missing entry throws IllegalArgumentException.
     */
    public static void undo(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        Map<UUID, Undo> byOwner = UNDO.get(server);
        // The entry is removed before restore runs, so it is consumed even if restore throws
        // partway.
        Undo undo = byOwner == null ? null : byOwner.remove(player.method_5667());
        if (undo == null) throw new IllegalArgumentException("Нет последнего действия для отмены.");
        restore(server, undo);
        player.method_7353(class_2561.method_43470("Plot Tools: отменено — " + undo.label), false);
    }

    /**
     * Copies source to a same-size box whose minimum corner is target, in the source's dimension,
     * and optionally clears the source first. Spruce branches sticking out of the source move with
     * it, and the undo covers both boxes widened by the forest margin.
     */
    public static void move(class_3222 player, PlotRegion source, class_2338 target, boolean clearSource) {
        source.validate();
        class_3218 world = world(player.method_5682(), source.dimension);
        checkHeight(world, source);
        class_2338 targetMax;
        try {
            // Corner math uses addExact so overflow becomes an IllegalArgumentException. For
            // example, target (10,64,10) with a 5x3x4 source gives max (14,66,13).
            targetMax = new class_2338(
                    safeAdd(target.method_10263(), source.sizeX() - 1),
                    safeAdd(target.method_10264(), source.sizeY() - 1),
                    safeAdd(target.method_10260(), source.sizeZ() - 1));
        }
        catch (ArithmeticException e) { throw new IllegalArgumentException("Move Region: координаты назначения выходят за допустимый диапазон", e); }
        PlotRegion dst = new PlotRegion(source.dimension, target, targetMax);
        dst.validate(); checkHeight(world, dst);
        // The outside branches are read before any edit, while the world still shows them at the
        // old place.
        Map<class_2338, Cell> treeExtension = captureBoundarySpruceExtension(world, source, FOREST_EDGE_RADIUS);
        // Undo охватывает обе области вместе с лесной каймой вокруг них.
        Undo undo = captureUnion(player.method_5682(), "Move Region + Heal Forest Edge", List.of(expandForForest(world, source), expandForForest(world, dst)));
        // The source blocks are snapshotted before the transaction; with clearSource the source is
        // air by the time paste runs, so this copy is the only record of it.
        RegionData data = capture(world, source);
        runTransactional(player, undo, () -> {
            // Clearing runs before pasting, so when source and target overlap the pasted blocks
            // win in the shared cells.
            if (clearSource) {
                fillAir(world, source);
                clearCells(world, treeExtension.keySet());
            }
            paste(world, dst.min(), data);
            // Внешние ветки ёлок переносятся вместе с областью.
            pasteRelativeCells(world, source.min(), dst.min(), treeExtension);
            if (clearSource) {
                ForestStampRepair.skipAutomaticHeal(world, source, FOREST_EDGE_RADIUS);
            }
            ForestStampRepair.skipAutomaticHeal(world, dst, FOREST_EDGE_RADIUS);
        });
    }

    /**
     * Exchanges the contents of two equal-size, non-overlapping boxes in one dimension, and moves
     * each box's outside spruce branches along with it.
     */
    public static void swap(class_3222 player, PlotRegion a, PlotRegion b) {
        a.validate(); b.validate();
        if (!a.dimension.equals(b.dimension)) throw new IllegalArgumentException("Swap Regions работает только внутри одного измерения.");
        if (!a.sameSize(b)) throw new IllegalArgumentException("Для Swap области должны быть одинакового размера.");
        // Overlap is refused because each paste would overwrite cells that belong to the other
        // box's result.
        if (intersects(a,b)) throw new IllegalArgumentException("Swap Regions: области не должны пересекаться.");
        class_3218 world = world(player.method_5682(), a.dimension);
        checkHeight(world,a); checkHeight(world,b);
        // Both extensions are read before either box changes, so neither includes blocks pasted by
        // the other.
        Map<class_2338, Cell> extA = captureBoundarySpruceExtension(world, a, FOREST_EDGE_RADIUS);
        Map<class_2338, Cell> extB = captureBoundarySpruceExtension(world, b, FOREST_EDGE_RADIUS);
        Undo undo = captureUnion(player.method_5682(), "Swap Regions + Heal Forest Edge", List.of(expandForForest(world, a), expandForForest(world, b)));
        RegionData da = capture(world,a), db = capture(world,b);
        runTransactional(player, undo, () -> {
            // Внешние ветки ёлок каждой области очищаются на старом месте и переезжают вместе с ней.
            clearCells(world, extA.keySet()); clearCells(world, extB.keySet());
            // Both snapshots were taken before the transaction, so the second paste does not read
            // the first paste's output.
            paste(world,a.min(),db); paste(world,b.min(),da);
            // Each extension keeps its offset from its own box's min and lands at the same offset
            // from the other box's min.
            pasteRelativeCells(world, a.min(), b.min(), extA); pasteRelativeCells(world, b.min(), a.min(), extB);
            ForestStampRepair.skipAutomaticHeal(world,a,FOREST_EDGE_RADIUS); ForestStampRepair.skipAutomaticHeal(world,b,FOREST_EDGE_RADIUS);
        });
    }

    /**
     * Runs ForestStampRepair.heal on the region under one undo that covers the region widened by
     * the forest margin, and returns the count that heal reports.
     */
    public static int healForestEdge(class_3222 player, PlotRegion region) {
        region.validate(); class_3218 world = world(player.method_5682(), region.dimension); checkHeight(world, region);
        PlotRegion expanded = expandForForest(world, region);
        Undo undo = captureUnion(player.method_5682(), "Heal Forest Edge", List.of(expanded));
        // A one-element array carries the count out of the lambda, which can only capture
        // effectively final locals.
        int[] changed = new int[] {0};
        runTransactional(player, undo, () -> changed[0] = healForestEdgeImmediate(world, region, FOREST_EDGE_RADIUS));
        return changed[0];
    }

    /**
     * Mass Apply: применяет исходную область мастер-плота к остальным плотам с той же геометрией.
     */
    public static int massApply(class_3222 player, String masterId, PlotRegion sourceRegion, Set<String> excluded) {
        // Runs before any store or world access, so an invalid source region fails before anything
        // is read.
        sourceRegion.validate();
        Store store = Store.get(player.method_5682());
        Plot master = requirePlot(store, masterId);
        if (!master.dimension.equals(sourceRegion.dimension)) throw new IllegalArgumentException("Мастер-плот и область в разных измерениях.");
        // These are the source's offsets inside the master. With master min (100,60,200) and
        // source min (104,62,210) they are (4,2,10), and every target gets its region at its own
        // min plus this offset.
        int relX, relY, relZ;
        try {
            relX = Math.subtractExact(sourceRegion.minX(), master.minX());
            relY = Math.subtractExact(sourceRegion.minY(), master.minY());
            relZ = Math.subtractExact(sourceRegion.minZ(), master.minZ());
        } catch (ArithmeticException e) { throw new IllegalArgumentException("Mass Apply: некорректные относительные координаты", e); }
        // Long casts keep the sum from overflowing. With offset X 4 and size 8 the source ends at
        // 12, which fits a 32-wide master; 4+30 = 34 would be rejected.
        if (relX < 0 || relY < 0 || relZ < 0 || (long)relX + sourceRegion.sizeX() > master.sizeX() || (long)relY + sourceRegion.sizeY() > master.sizeY() || (long)relZ + sourceRegion.sizeZ() > master.sizeZ()) {
            throw new IllegalArgumentException("Выбранная область должна полностью находиться внутри мастер-плота.");
        }
        class_3218 sourceWorld = world(player.method_5682(), sourceRegion.dimension);
        // The source is captured once and pasted unchanged into every target.
        RegionData data = capture(sourceWorld, sourceRegion);
        // The master itself is left out of the targets, so its own region is never rewritten.
        List<PlotRegion> targets = compatibleTargets(store, master, excluded, sourceRegion, relX, relY, relZ);
        if (targets.isEmpty()) throw new IllegalArgumentException("Mass Apply: нет подходящих целевых плотов.");
        // The undo covers only the target boxes, since the source is read and never written.
        Undo undo = captureUnion(player.method_5682(), "Mass Apply", targets);
        runTransactional(player, undo, () -> {
            // The world is resolved per target; sameGeometry already ties every target to the
            // master's dimension.
            for (PlotRegion r : targets) paste(world(player.method_5682(), r.dimension), r.min(), data);
        });
        return targets.size();
    }

    /**
     * Applies the master's whole region to every compatible plot. The source min equals the master
     * min, so the offsets are (0,0,0).
     */
    public static int syncPlot(class_3222 player, String masterId, Set<String> excluded) {
        Store store = Store.get(player.method_5682()); Plot master = requirePlot(store, masterId); PlotRegion whole = region(master);
        return massApply(player, masterId, whole, excluded);
    }

    /**
     * Tunables for the snow planner. windDirection indexes the eight entries of planSnow's wind
     * tables, and patchSize divides the local coordinates before noise is sampled.
     */
    public static final class SnowSettings {
        public int seed = 73193; public int averageLayers = 2; public int variation = 2; public int patchSize = 12;
        public int driftStrength = 55; public int windDirection = 7; public boolean underTreesLess = true;
        public boolean protectPaths = true; public boolean protectBuilds = true; public boolean fillBareSurfaces = true;
        public boolean keepCoverage = true; public boolean uniqueSeedPerPlot = true;
        /**
         * Rejects out-of-range values with a localized IllegalArgumentException. The bounds match
         * their uses: at most 8 layers, and 0–7 as wind table indices.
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
     * Tunables for the vegetation planner. The percentages are compared with hashUnit values in
     * [0,1) after dividing by 100.
     */
    public static final class VegetationSettings {
        public int seed = 91827; public int groundThinPercent = 14; public int groundAddPercent = 2;
        public int treeThinPercent = 5; public boolean uniqueSeedPerPlot = true; public boolean keepStumps = true;
        /**
         * Ground thinning may reach 100%, while additions are capped at 30% and tree thinning at
         * 40%.
         */
        public void validate() {
            if (groundThinPercent < 0 || groundThinPercent > 100) throw new IllegalArgumentException("Прореживание травы: 0–100%");
            if (groundAddPercent < 0 || groundAddPercent > 30) throw new IllegalArgumentException("Добавление растительности: 0–30%");
            if (treeThinPercent < 0 || treeThinPercent > 40) throw new IllegalArgumentException("Прореживание деревьев: 0–40%");
        }
    }

    /**
     * Plans snow for one region, applies it as one undoable step, and returns the number of
     * changed cells; an empty plan throws from applyNaturalChanges.
     */
    public static int naturalizeSnow(class_3222 player, PlotRegion region, SnowSettings settings) {
        settings.validate();
        validateNaturalRegion(region);
        List<Change> changes = planSnow(world(player.method_5682(), region.dimension), region, settings, settings.seed);
        applyNaturalChanges(player, "Snow Naturalizer", changes);
        return changes.size();
    }

    /**
     * Plans snow for every enabled, non-excluded plot with the master's dimension and size, and
     * applies all plans as one undo entry. Unlike massApply, the master plot itself is included.
     */
    public static int naturalizeSnowPlots(class_3222 player, String masterId, Set<String> excluded, SnowSettings settings) {
        settings.validate();
        Store store = Store.get(player.method_5682()); Plot master = requirePlot(store, masterId);
        List<Change> all = new ArrayList<>(); int plots = 0;
        for (Plot p : store.data.plots) {
            if (!p.enabled || excluded.contains(p.id) || !sameGeometry(master,p)) continue;
            // mixSeed folds the plot id into the seed. Because noise uses plot-relative
            // coordinates, a shared seed would give identical patterns on every same-size plot.
            int seed = settings.uniqueSeedPerPlot ? mixSeed(settings.seed,p.id) : settings.seed;
            PlotRegion pr = region(p);
            validateNaturalRegion(pr);
            // Every plan reads the world before any change is applied, so one plot's plan never
            // sees another's edits.
            all.addAll(planSnow(world(player.method_5682(),p.dimension),pr,settings,seed));
            plots++;
        }
        // Zero matching plots throws, while matching plots that yield no changes throw later, from
        // applyNaturalChanges.
        if (plots == 0) throw new IllegalArgumentException("Нет подходящих плотов для снега.");
        applyNaturalChanges(player,"Snow Naturalizer ×"+plots,all); return all.size();
    }

    /**
     * Single-region counterpart of naturalizeVegetationPlots, using settings.seed directly.
     */
    public static int naturalizeVegetation(class_3222 player, PlotRegion region, VegetationSettings settings) {
        settings.validate();
        validateNaturalRegion(region);
        List<Change> changes = planVegetation(world(player.method_5682(), region.dimension), region, settings, settings.seed);
        applyNaturalChanges(player, "Vegetation Naturalizer", changes);
        return changes.size();
    }

    /**
     * Same selection and seeding as naturalizeSnowPlots, but the changes come from planVegetation.
     */
    public static int naturalizeVegetationPlots(class_3222 player, String masterId, Set<String> excluded, VegetationSettings settings) {
        settings.validate();
        Store store = Store.get(player.method_5682()); Plot master = requirePlot(store, masterId);
        List<Change> all = new ArrayList<>(); int plots = 0;
        for (Plot p : store.data.plots) {
            if (!p.enabled || excluded.contains(p.id) || !sameGeometry(master,p)) continue;
            int seed = settings.uniqueSeedPerPlot ? mixSeed(settings.seed,p.id) : settings.seed;
            PlotRegion pr = region(p);
            validateNaturalRegion(pr);
            all.addAll(planVegetation(world(player.method_5682(),p.dimension),pr,settings,seed));
            plots++;
        }
        if (plots == 0) throw new IllegalArgumentException("Нет подходящих плотов для растительности.");
        applyNaturalChanges(player,"Vegetation Naturalizer ×"+plots,all); return all.size();
    }

    /**
     * Works column by column: it finds the topmost existing snow layer, or a bare spot to start
     * one, derives a layer count from noise, tree cover and wind, and records a Change only where
     * the result differs from the world.
     */
    private static List<Change> planSnow(class_3218 world, PlotRegion region, SnowSettings settings, int seed) {
        checkHeight(world, region);
        ArrayList<Change> out = new ArrayList<>();
        // Unit vectors for the eight wind directions: index 0 is (0,-1), 2 is (1,0), 4 is (0,1)
        // and 6 is (-1,0), with the diagonals in between.
        int[] windX = {0,1,1,1,0,-1,-1,-1};
        int[] windZ = {-1,-1,0,1,1,1,0,-1};
        for (int x=region.minX(); x<=region.maxX(); x++) for (int z=region.minZ(); z<=region.maxZ(); z++) {
            class_2338 snowPos = null; boolean existed=false;
            // The scan goes top-down, so the highest snow block in the column is the one adjusted.
            for (int y=region.maxY(); y>=region.minY(); y--) {
                class_2338 p=new class_2338(x,y,z); if (world.method_8320(p).method_27852(class_2246.field_10477)) { snowPos=p; existed=true; break; }
            }
            // A column without snow gets new snow only when fillBareSurfaces is set and a suitable
            // spot exists.
            if (snowPos == null) {
                if (!settings.fillBareSurfaces) continue;
                snowPos = findBareSnowPosition(world, region, x, z, settings); if (snowPos == null) continue;
            }
            class_2338 below=snowPos.method_10074(); class_2680 base=world.method_8320(below);
            // Path protection also applies to existing snow, so snow on path blocks is never
            // adjusted.
            if (settings.protectPaths && isPathBase(base)) continue;
            // Build protection checks only new snow (existed false), so existing snow on built
            // blocks can still change depth.
            if (settings.protectBuilds && !existed && !isNaturalBase(base)) continue;
            int lx=x-region.minX(), lz=z-region.minZ();
            // smoothNoise returns values in [-1,1] that vary smoothly over patchSize blocks.
            double n=smoothNoise(lx/(double)settings.patchSize, lz/(double)settings.patchSize, seed);
            // With averageLayers 2, variation 2 and n = 0.6, this gives 2 + round(1.2) = 3 layers.
            int layers=settings.averageLayers + (int)Math.round(n*settings.variation);
            // Columns under trees lose one layer, or two where a separate hash exceeds 0.72, which
            // is about 28% of columns.
            if (settings.underTreesLess && coveredByTree(world, snowPos)) layers -= 1 + (hashUnit(lx,lz,seed^0x5f3759df)>0.72 ? 1 : 0);
            if (settings.driftStrength > 0) {
                // The scan walks against the wind, up to 3 blocks at the snow's height. The first
                // block that is not air, snow or leaf-tagged sets the obstruction to 4 - d, so the
                // nearest obstacle weighs most.
                int obstruction=0; int dx=windX[settings.windDirection], dz=windZ[settings.windDirection];
                for (int d=1; d<=3; d++) {
                    class_2680 upstream=world.method_8320(snowPos.method_10069(-dx*d,0,-dz*d));
                    if (!upstream.method_26215() && !upstream.method_27852(class_2246.field_10477) && !upstream.method_26164(class_3481.field_15503)) { obstruction=4-d; break; }
                }
                // With an obstruction one block upwind (3) and strength 55, this adds round(3 *
                // 0.55) = round(1.65) = 2 layers.
                if (obstruction>0) layers += (int)Math.round(obstruction * (settings.driftStrength/100.0));
            }
            // Final clamp to [0 or 1, 8]. With keepCoverage the minimum is 1, so existing snow is
            // never removed.
            int minLayers = settings.keepCoverage ? 1 : 0; layers=Math.max(minLayers,Math.min(8,layers));
            class_2680 old=world.method_8320(snowPos);
            // Existing snow is replaced by air when the count is 0, rewritten when the count
            // changed, and left alone otherwise.
            if (old.method_27852(class_2246.field_10477)) {
                int oldLayers=old.method_11654(class_2488.field_11518);
                if (layers==0) out.add(new Change(world.method_27983(), snowPos.method_10062(), class_2246.field_10124.method_9564()));
                else if (oldLayers!=layers) out.add(new Change(world.method_27983(), snowPos.method_10062(), class_2246.field_10477.method_9564().method_11657(class_2488.field_11518, layers)));
            } else if (layers>0) {
                class_2680 snow=class_2246.field_10477.method_9564().method_11657(class_2488.field_11518, layers);
                if (snow.method_26184(world,snowPos)) out.add(new Change(world.method_27983(), snowPos.method_10062(), snow));
            }
        }
        return out;
    }

    /**
     * Returns the highest air cell in the column that sits on a non-air, non-snow base passing the
     * protections, is open per openToSkyOrTreeCanopy, and accepts a default snow state; null when
     * none qualifies.
     */
    private static class_2338 findBareSnowPosition(class_3218 world, PlotRegion region, int x, int z, SnowSettings settings) {
        // The loop stops above minY, so the base cell at y-1 never leaves the region.
        for (int y=region.maxY(); y>region.minY(); y--) {
            class_2338 air=new class_2338(x,y,z);
            if (!world.method_8320(air).method_26215()) continue;
            class_2338 base=air.method_10074();
            class_2680 state=world.method_8320(base);
            if (state.method_26215() || state.method_27852(class_2246.field_10477)) continue;
            if (settings.protectPaths && isPathBase(state)) continue;
            if (settings.protectBuilds && !isNaturalBase(state)) continue;
            if (!openToSkyOrTreeCanopy(world, region, air)) continue;
            class_2680 snow=class_2246.field_10477.method_9564();
            if (snow.method_26184(world, air)) return air;
        }
        return null;
    }

    /**
     * True when the position's y is at or above the heightmap top that the world reports for its
     * column.
     */
    private static boolean openToSkyOrTreeCanopy(class_3218 world, PlotRegion region, class_2338 from) {
        return from.method_10264() >= world.method_8624(class_2902.class_2903.field_13203, from.method_10263(), from.method_10260());
    }

    /**
     * Builds an ordered map of position to new state in three passes: thinning ground plants,
     * thinning whole trees with most of their nearby leaves, and adding plants copied from the
     * region's own templates. Later passes overwrite earlier ones at the same position, and
     * unchanged entries are dropped at the end.
     */
    private static List<Change> planVegetation(class_3218 world, PlotRegion region, VegetationSettings settings, int seed) {
        checkHeight(world, region);
        // Keyed by position, so a cell touched by several passes ends up with one final state, and
        // insertion order keeps the output stable for a given seed.
        LinkedHashMap<class_2338, class_2680> changes = new LinkedHashMap<>();
        ArrayList<class_2680> groundTemplates=new ArrayList<>();
        // Templates come from the region's existing addable plants, duplicates included, so common
        // plants are picked more often.
        for (class_2338 p : class_2338.method_10097(region.min(),region.max())) { class_2680 st=world.method_8320(p); if (isGroundVegetation(st) && isAddableGround(st)) groundTemplates.add(st); }
        for (class_2338 anchor : class_2338.method_10097(region.min(),region.max())) {
            class_2338 p=anchor.method_10062(); class_2680 st=world.method_8320(p);
            // Y is folded into the second hash input as ly*31+lz, so cells stacked in one column
            // get distinct hash values.
            if (isGroundVegetation(st) && hashUnit(p.method_10263()-region.minX(),(p.method_10264()-region.minY())*31+(p.method_10260()-region.minZ()),seed)<settings.groundThinPercent/100.0) changes.put(p,class_2246.field_10124.method_9564());
        }
        if (settings.treeThinPercent>0) {
            for (int x=region.minX(); x<=region.maxX(); x++) for (int z=region.minZ(); z<=region.maxZ(); z++) for (int y=region.minY(); y<=region.maxY(); y++) {
                class_2338 base=new class_2338(x,y,z); class_2680 st=world.method_8320(base);
                // Only trunk-tag blocks that have no trunk-tag block below them start a trunk.
                if (!st.method_26164(class_3481.field_15475) || world.method_8320(base.method_10074()).method_26164(class_3481.field_15475)) continue;
                // About treeThinPercent% of trunk bases are selected; for example, 5 means hash <
                // 0.05.
                if (hashUnit((x-region.minX())*17+(y-region.minY()),(z-region.minZ())*29,seed^0x1f123bb5)>=settings.treeThinPercent/100.0) continue;
                ArrayList<class_2338> trunk=new ArrayList<>(); class_2338 q=base;
                // The trunk is followed upward for at most 28 blocks and stops at the region edge.
                for (int h=0; h<28 && rContains(region,q) && world.method_8320(q).method_26164(class_3481.field_15475); h++,q=q.method_10084()) trunk.add(q.method_10062());
                // looksLikeTree itself requires at least 3 trunk blocks and 6 leaf-tag blocks near
                // the top, so short stubs and bare poles stay.
                if (trunk.size()<2 || !looksLikeTree(world,region,trunk)) continue;
                // With keepStumps the lowest trunk block is kept and only the blocks above it are
                // cleared.
                int from=settings.keepStumps?1:0;
                for (int i=from;i<trunk.size();i++) changes.put(trunk.get(i),class_2246.field_10124.method_9564());
                // Leaf-tag blocks within a 5x5x5 cube of each trunk block, inside the region, are
                // cleared when their hash is below 0.78, leaving a sparse remainder.
                for (class_2338 t : trunk) for (int ox=-2; ox<=2; ox++) for (int oy=-2; oy<=2; oy++) for (int oz=-2; oz<=2; oz++) {
                    class_2338 lp=t.method_10069(ox,oy,oz); if (!rContains(region,lp) || !world.method_8320(lp).method_26164(class_3481.field_15503)) continue;
                    if (hashUnit(lp.method_10263()-region.minX(),(lp.method_10264()-region.minY())*37+(lp.method_10260()-region.minZ()),seed^0x6a09e667)<0.78) changes.put(lp.method_10062(),class_2246.field_10124.method_9564());
                }
                // Skips to the trunk's top, so the loop's y++ moves past it. For a trunk at y
                // 64..69 (size 6), y becomes 69, then 70.
                y += trunk.size()-1;
            }
        }
        if (settings.groundAddPercent>0 && !groundTemplates.isEmpty()) {
            for (int x=region.minX(); x<=region.maxX(); x++) for (int z=region.minZ(); z<=region.maxZ(); z++) {
                // The hash gates about groundAddPercent% of columns before any block is read.
                if (hashUnit(x-region.minX(),z-region.minZ(),seed^0x3c6ef372)>=settings.groundAddPercent/100.0) continue;
                // Cells already planned by an earlier pass are skipped, so an addition never
                // overrides thinning.
                class_2338 top=findGroundAir(world,region,x,z); if (top==null || changes.containsKey(top)) continue;
                class_2680 current=world.method_8320(top); if (!current.method_26215()) continue;
                // hash*size floored is an index in [0,size). The clamp covers the edge case where
                // the product reaches size.
                int pick=(int)Math.floor(hashUnit((x-region.minX())*13,(z-region.minZ())*19,seed^0xbb67ae85)*groundTemplates.size());
                pick=Math.min(groundTemplates.size()-1,Math.max(0,pick));
                class_2680 candidate=groundTemplates.get(pick); if (candidate.method_26184(world,top)) changes.put(top,candidate);
            }
        }
        ArrayList<Change> out=new ArrayList<>(changes.size());
        // Entries equal to the current state are dropped, so each returned Change really alters
        // the world.
        for (Map.Entry<class_2338,class_2680> e : changes.entrySet()) if (!world.method_8320(e.getKey()).equals(e.getValue())) out.add(new Change(world.method_27983(), e.getKey(), e.getValue()));
        return out;
    }

    /**
     * Applies planned changes as one transaction. Undo is captured at the exact changed positions
     * before any write, changes are grouped by dimension, and dimensions with no loaded world are
     * skipped.
     */
    private static void applyNaturalChanges(class_3222 player, String label, List<Change> changes) {
        if (changes.isEmpty()) throw new IllegalArgumentException(label + ": подходящих блоков для изменения не найдено.");
        MinecraftServer server = player.method_5682();
        // Duplicate positions in the list are captured once, with their state before any change.
        Undo undo = capturePositions(server, label, changes);
        Map<class_5321<class_1937>, ArrayList<Change>> by = new LinkedHashMap<>();
        for (Change c : changes) by.computeIfAbsent(c.dimension, k -> new ArrayList<>()).add(c);
        runTransactional(player, undo, () -> {
            for (Map.Entry<class_5321<class_1937>, ArrayList<Change>> group : by.entrySet()) {
                class_3218 w = server.method_3847(group.getKey()); if (w == null) continue;
                for (Change c : group.getValue()) {
                    // All states are set first; the separate pass that follows triggers neighbor
                    // updates only after the whole group holds its final blocks.
                    w.method_8544(c.pos);
                    w.method_8652(c.pos, c.state, 50);
                }
                for (Change c : group.getValue()) w.method_8452(c.pos, w.method_8320(c.pos).method_26204());
            }
        });
    }

    /**
     * Finds spruce trees that cross the region's four side faces and returns a copy of their parts
     * outside the region (logs, nearby spruce leaves, and snow resting on any of these), each with
     * its state and a copy of its block-entity NBT, keyed by absolute position in discovery order.
     */
    private static LinkedHashMap<class_2338, Cell> captureBoundarySpruceExtension(class_3218 world, PlotRegion r, int radius) {
        LinkedHashSet<class_2338> seeds = new LinkedHashSet<>();
        // Seeds are logs on the side faces whose outward neighbor is also a log outside the
        // region. Edge columns are visited by both loops, and the set removes the duplicates.
        for (int y=r.minY();y<=r.maxY();y++) {
            for (int z=r.minZ();z<=r.maxZ();z++) {
                collectBoundarySeed(world,r,new class_2338(r.minX(),y,z),-1,0,seeds);
                collectBoundarySeed(world,r,new class_2338(r.maxX(),y,z),1,0,seeds);
            }
            for (int x=r.minX();x<=r.maxX();x++) {
                collectBoundarySeed(world,r,new class_2338(x,y,r.minZ()),0,-1,seeds);
                collectBoundarySeed(world,r,new class_2338(x,y,r.maxZ()),0,1,seeds);
            }
        }
        LinkedHashSet<class_2338> handledLogs=new LinkedHashSet<>();
        LinkedHashSet<class_2338> extension=new LinkedHashSet<>();
        // Each log component is flood-filled once; seeds already covered by an earlier component
        // are skipped.
        for (class_2338 seed : seeds) {
            if (handledLogs.contains(seed)) continue;
            LinkedHashSet<class_2338> logs=collectSpruceLogComponent(world,r,seed,radius);
            handledLogs.addAll(logs);
            // Components that do not pass looksLikeNaturalSpruce (rooted trunk and enough leaves)
            // are ignored, so built log structures crossing the edge stay put.
            if (!looksLikeNaturalSpruce(world,logs)) continue;
            for (class_2338 log : logs) if (!rContains(r,log)) extension.add(log);
            LinkedHashSet<class_2338> leaves=new LinkedHashSet<>();
            for (class_2338 log : logs) {
                // A disc of squared radius 18 (4*4+2) and 8 levels from -3 to +4 around each log,
                // clipped to the region widened by radius.
                for (int ox=-FOREST_LEAF_RADIUS;ox<=FOREST_LEAF_RADIUS;ox++) for (int oy=-3;oy<=4;oy++) for (int oz=-FOREST_LEAF_RADIUS;oz<=FOREST_LEAF_RADIUS;oz++) {
                    if (ox*ox+oz*oz>FOREST_LEAF_RADIUS*FOREST_LEAF_RADIUS+2) continue;
                    class_2338 q=log.method_10069(ox,oy,oz);
                    if (withinExpanded(r,q,radius) && isSpruceLeaves(world.method_8320(q))) leaves.add(q.method_10062());
                }
            }
            for (class_2338 leaf : leaves) if (!rContains(r,leaf)) extension.add(leaf);
            // Снег, лежащий на вынесенных ветках, переносится вместе с ними.
            ArrayList<class_2338> base=new ArrayList<>(extension);
            // The snow pass walks a copy of the extension, so newly added snow is not itself
            // scanned for snow above.
            for (class_2338 q:base) {
                class_2338 up=q.method_10084();
                if (withinExpanded(r,up,radius) && world.method_8320(up).method_27852(class_2246.field_10477) && !rContains(r,up)) extension.add(up.method_10062());
            }
        }
        // State and NBT are copied now, before the caller edits any of these cells.
        LinkedHashMap<class_2338, Cell> out=new LinkedHashMap<>(); var regs=world.method_30349();
        for (class_2338 p: extension) {
            class_2680 state=world.method_8320(p); class_2586 be=world.method_8321(p); class_2487 nbt=be==null?null:be.method_38243(regs);
            out.put(p, new Cell(state,nbt==null?null:nbt.method_10553()));
        }
        return out;
    }

    /**
     * Adds p as a seed only when p is a spruce log and its neighbor one step outward (dx,dz) is a
     * spruce log outside r.
     */
    private static void collectBoundarySeed(class_3218 world, PlotRegion r, class_2338 p, int dx, int dz, Set<class_2338> out) {
        if (!isSpruceLog(world.method_8320(p))) return;
        class_2338 outside=p.method_10069(dx,0,dz);
        if (!rContains(r,outside) && isSpruceLog(world.method_8320(outside))) out.add(p.method_10062());
    }

    /**
     * Breadth-first fill over face-adjacent spruce logs, limited to r widened by radius and to 192
     * logs.
     */
    private static LinkedHashSet<class_2338> collectSpruceLogComponent(class_3218 world, PlotRegion r, class_2338 seed, int radius) {
        LinkedHashSet<class_2338> out=new LinkedHashSet<>(); ArrayDeque<class_2338> queue=new ArrayDeque<>();
        // The cap bounds the work; a capped component has exactly 192 logs, which is still within
        // looksLikeNaturalSpruce's size limit.
        queue.add(seed.method_10062()); int maxLogs=192;
        while (!queue.isEmpty() && out.size()<maxLogs) {
            // Positions can be queued more than once, and the contains check makes repeats no-ops.
            class_2338 p=queue.removeFirst(); if (out.contains(p) || !withinExpanded(r,p,radius) || !isSpruceLog(world.method_8320(p))) continue;
            out.add(p.method_10062());
            queue.add(p.method_10084()); queue.add(p.method_10074()); queue.add(p.method_10095()); queue.add(p.method_10072()); queue.add(p.method_10078()); queue.add(p.method_10067());
        }
        return out;
    }

    /**
     * Accepts 3–192 logs spanning at least 3 levels, with some column holding at least 3
     * consecutive logs whose lowest block stands on a natural base (directly or through one snow
     * block), and at least 6 spruce leaves near the upper logs.
     */
    private static boolean looksLikeNaturalSpruce(class_3218 world, Set<class_2338> logs) {
        if (logs.size()<3 || logs.size()>192) return false;
        int minY=Integer.MAX_VALUE,maxY=Integer.MIN_VALUE; Map<Long, ArrayList<Integer>> columns=new HashMap<>();
        // The column key packs x into the high 32 bits and z into the low 32; z is masked so a
        // negative z cannot flip the high bits.
        for (class_2338 p:logs) { minY=Math.min(minY,p.method_10264()); maxY=Math.max(maxY,p.method_10264()); long key=(((long)p.method_10263())<<32)^(p.method_10260()&0xffffffffL); columns.computeIfAbsent(key,k->new ArrayList<>()).add(p.method_10264()); }
        if (maxY-minY<2) return false;
        // Настоящая ёлка обязана иметь подтверждённый корневой вертикальный стержень,
        // а не только отдельные цельные ветки наружу границы.
        boolean rootedVerticalCore=false;
        for (Map.Entry<Long,ArrayList<Integer>> e:columns.entrySet()) {
            ArrayList<Integer> ys=e.getValue(); ys.sort(Integer::compare);
            // Longest run of consecutive y values in the sorted column; for ys 60,61,62,65 it is
            // 3.
            int run=1,best=1; for (int i=1;i<ys.size();i++) { run=ys.get(i)==ys.get(i-1)+1?run+1:1; best=Math.max(best,run); }
            if (best<3) continue;
            // Shifting recovers x and the int cast keeps the low bits as z. For x = -3 and z = 5
            // the key is 0xFFFFFFFD00000005.
            int x=(int)(e.getKey().longValue()>>32), z=(int)(e.getKey().longValue());
            int low=ys.get(0);
            class_2338 base=new class_2338(x,low,z);
            class_2680 below=world.method_8320(base.method_10074());
            // The column's lowest log is tested, not the run's start. Snow between trunk and
            // ground is allowed for one block.
            if (isNaturalBase(below) || (below.method_27852(class_2246.field_10477) && isNaturalBase(world.method_8320(base.method_10087(2))))) {
                rootedVerticalCore=true; break;
            }
        }
        if (!rootedVerticalCore) return false;
        // The count stops at 8, so at most 8 leaves are ever read here.
        return spruceLeafCountNear(world,logs,8) >= 6;
    }

    /**
     * Weaker test than looksLikeNaturalSpruce: 2–96 logs spanning 3 levels, some column with at
     * least 2 logs, and at least 5 spruce leaves, with no rooting check.
     */
    private static boolean looksLikeSpruceFragment(class_3218 world, Set<class_2338> logs) {
        if (logs.size()<2 || logs.size()>96) return false;
        int minY=Integer.MAX_VALUE,maxY=Integer.MIN_VALUE; Map<Long,Integer> columns=new HashMap<>();
        for (class_2338 p:logs) { minY=Math.min(minY,p.method_10264()); maxY=Math.max(maxY,p.method_10264()); long key=(((long)p.method_10263())<<32)^(p.method_10260()&0xffffffffL); columns.put(key,columns.getOrDefault(key,0)+1); }
        int vertical=0; for (int n:columns.values()) vertical=Math.max(vertical,n);
        return maxY-minY>=2 && vertical>=2 && spruceLeafCountNear(world,logs,6)>=5;
    }

    /**
     * Counts distinct spruce leaves in the same box around each log as the extension scan (disc
     * corners included) and returns early once stopAt is reached, so the result is at most stopAt.
     */
    private static int spruceLeafCountNear(class_3218 world, Set<class_2338> logs, int stopAt) {
        int leaves=0; int maxY=Integer.MIN_VALUE; for (class_2338 p:logs) maxY=Math.max(maxY,p.method_10264());
        HashSet<class_2338> seen=new HashSet<>();
        for (class_2338 log:logs) {
            if (log.method_10264()<maxY-6) continue; // нижние переплетения не должны по одной ветке доказывать ёлку целиком
            for (int ox=-FOREST_LEAF_RADIUS;ox<=FOREST_LEAF_RADIUS;ox++) for (int oy=-3;oy<=4;oy++) for (int oz=-FOREST_LEAF_RADIUS;oz<=FOREST_LEAF_RADIUS;oz++) {
                class_2338 q=log.method_10069(ox,oy,oz); if (!seen.add(q.method_10062()) || !isSpruceLeaves(world.method_8320(q))) continue;
                if (++leaves>=stopAt) return leaves;
            }
        }
        return leaves;
    }

    /**
     * Exact block checks, not tags, so other log and leaf types never count as spruce.
     */
    private static boolean isSpruceLog(class_2680 s) { return s.method_27852(class_2246.field_10037); }
    private static boolean isSpruceLeaves(class_2680 s) { return s.method_27852(class_2246.field_9988); }
    /**
     * Inclusive box test on r widened by radius on every axis.
     */
    private static boolean withinExpanded(PlotRegion r, class_2338 p, int radius) {
        return p.method_10263()>=r.minX()-radius && p.method_10263()<=r.maxX()+radius && p.method_10264()>=r.minY()-radius && p.method_10264()<=r.maxY()+radius && p.method_10260()>=r.minZ()-radius && p.method_10260()<=r.maxZ()+radius;
    }

    /**
     * Widens r by 8 horizontally and vertically and clamps y to the world's build range, so
     * checkHeight in captureUnion accepts the result.
     */
    private static PlotRegion expandForForest(class_3218 world, PlotRegion r) {
        int y1=Math.max(world.method_31607(), r.minY()-8), y2=Math.min(world.method_31600()-1, r.maxY()+8);
        return new PlotRegion(r.dimension, new class_2338(r.minX()-8,y1,r.minZ()-8), new class_2338(r.maxX()+8,y2,r.maxZ()+8));
    }

    /**
     * Sets each cell to air after clearing its block entity, using the same flag value as every
     * other write in this class.
     */
    private static void clearCells(class_3218 world, Collection<class_2338> cells) {
        for (class_2338 p:cells) { world.method_8544(p); world.method_8652(p,class_2246.field_10124.method_9564(),50); }
    }

    /**
     * Writes each cell at targetOrigin plus its offset from sourceOrigin in three passes: states,
     * then block entities, then neighbor updates, so block entities load into their final blocks
     * and neighbors react only to the finished layout.
     */
    private static void pasteRelativeCells(class_3218 world, class_2338 sourceOrigin, class_2338 targetOrigin, Map<class_2338, Cell> cells) {
        if (cells.isEmpty()) return;
        var regs=world.method_30349();
        ArrayList<Map.Entry<class_2338, Cell>> placed=new ArrayList<>();
        for (Map.Entry<class_2338, Cell> e:cells.entrySet()) {
            class_2338 rel=e.getKey().method_10059(sourceOrigin), p=targetOrigin.method_10081(rel); Cell c=e.getValue();
            world.method_8544(p);
            world.method_8652(p,c.state,50);
            placed.add(Map.entry(p,c));
        }
        // Only cells that carried NBT get a block entity loaded.
        for (Map.Entry<class_2338, Cell> e:placed) if (e.getValue().blockEntity!=null) loadBlockEntity(world,e.getKey(),e.getValue(),regs);
        for (Map.Entry<class_2338, Cell> e:placed) world.method_8452(e.getKey(), world.method_8320(e.getKey()).method_26204());
    }

    /**
     * Delegates to ForestStampRepair.heal with the same region and radius.
     */
    private static int healForestEdgeImmediate(class_3218 world, PlotRegion r, int radius) {
        return ForestStampRepair.heal(world, r, radius);
    }

    /**
     * Same flood fill as collectSpruceLogComponent, but visited logs go into the caller's
     * globalVisited, which this method modifies. A log claimed by one call is excluded from all
     * later calls sharing that set.
     */
    private static LinkedHashSet<class_2338> collectLocalSpruceLogs(class_3218 world, class_2338 seed, PlotRegion r, int radius, Set<class_2338> globalVisited) {
        LinkedHashSet<class_2338> out=new LinkedHashSet<>(); ArrayDeque<class_2338> q=new ArrayDeque<>(); q.add(seed.method_10062()); int max=192;
        while (!q.isEmpty() && out.size()<max) {
            class_2338 p=q.removeFirst();
            if (!withinExpanded(r,p,radius) || globalVisited.contains(p) || !isSpruceLog(world.method_8320(p))) continue;
            globalVisited.add(p.method_10062()); out.add(p.method_10062()); q.add(p.method_10084()); q.add(p.method_10074()); q.add(p.method_10095()); q.add(p.method_10072()); q.add(p.method_10078()); q.add(p.method_10067());
        }
        return out;
    }

    /**
     * Inside the rectangle it gives the distance to the nearest side; outside it gives the larger
     * of the x and z gaps. For x and z in 0..9, (2,5) gives 2 and (12,-1) gives max(3,1) = 3.
     */
    private static int horizontalDistanceToEdge(PlotRegion r, int x, int z) {
        boolean inX=x>=r.minX()&&x<=r.maxX(), inZ=z>=r.minZ()&&z<=r.maxZ();
        if (inX&&inZ) return Math.min(Math.min(x-r.minX(),r.maxX()-x), Math.min(z-r.minZ(),r.maxZ()-z));
        int dx=x<r.minX()?r.minX()-x:x>r.maxX()?x-r.maxX():0;
        int dz=z<r.minZ()?r.minZ()-z:z>r.maxZ()?z-r.maxZ():0;
        return Math.max(dx,dz);
    }

    /**
     * Scans a full cube of side 2*radius+1 (1331 reads for radius 5) and returns on the first
     * spruce log not in ignored.
     */
    private static boolean hasHealthySpruceLogNearby(class_3218 world, class_2338 p, int radius, Set<class_2338> ignored) {
        for (int ox=-radius;ox<=radius;ox++) for (int oy=-radius;oy<=radius;oy++) for (int oz=-radius;oz<=radius;oz++) {
            class_2338 q=p.method_10069(ox,oy,oz); if (ignored.contains(q)) continue; if (isSpruceLog(world.method_8320(q))) return true;
        }
        return false;
    }

    /**
     * Same result as hasHealthySpruceLogNearby.
     */
    private static boolean hasSpruceLogNearby(class_3218 world, class_2338 p, int radius, Set<class_2338> ignored) {
        return hasHealthySpruceLogNearby(world,p,radius,ignored);
    }

    /**
     * Walks every column of one side face (x fixed when xFixed, else z fixed). It finds vertical
     * runs of spruce leaves that face air outward and have no spruce log within 5, and for runs of
     * 5 or more it plans air at the first, last and every even-indexed cell.
     */
    private static void trimUnsupportedLeafWall(class_3218 world, PlotRegion r, int fixed, boolean xFixed, int dx, int dz, int yMin, int yMax, Map<class_2338,class_2680> changes) {
        int from=xFixed?r.minZ():r.minX(), to=xFixed?r.maxZ():r.maxX();
        // Безопасная чистка торцовых окантовок: не дыроколить целую листву, а оставить тонкую сетку на каждом 2-м слое.
        for (int h=from; h<=to; h++) {
            int runStart=Integer.MIN_VALUE, runLen=0; ArrayList<class_2338> run=new ArrayList<>();
            // Runs one step past yMax with a null position, so a run that reaches the top is
            // flushed by the else branch.
            for (int y=yMin;y<=yMax+1;y++) {
                class_2338 p=y<=yMax ? (xFixed?new class_2338(fixed,y,h):new class_2338(h,y,fixed)) : null;
                boolean clipped=p!=null && isSpruceLeaves(world.method_8320(p)) && world.method_8320(p.method_10069(dx,0,dz)).method_26215() && !hasSpruceLogNearby(world,p,5,Set.of());
                if (clipped) { if (runLen==0) runStart=y; runLen++; run.add(p.method_10062()); }
                else {
                    // For a run of 6 (indices 0..5), cells 0, 2, 4 and 5 become air and 1 and 3
                    // stay; runs shorter than 5 are untouched.
                    if (runLen>=5) for (int i=0;i<run.size();i++) { class_2338 q=run.get(i); if (i==0||i==run.size()-1||(i&1)==0) changes.put(q,class_2246.field_10124.method_9564()); }
                    run.clear(); runLen=0; runStart=Integer.MIN_VALUE;
                }
            }
        }
    }

    /**
     * Extends a spruce-leaf edge one block outward when a spruce log is within 4, the outward cell
     * is air, and at least 5 of the 26 surrounding cells are spruce leaves; the planned block is a
     * copy of the edge leaf state.
     */
    private static void featherLeaf(class_3218 world, PlotRegion r, class_2338 edge, int dx, int dz, Map<class_2338,class_2680> changes) {
        class_2680 leaf=world.method_8320(edge); if (!isSpruceLeaves(leaf)) return;
        if (!hasSpruceLogNearby(world,edge,4,Set.of())) return;
        class_2338 out=edge.method_10069(dx,0,dz);
        if (!world.method_8320(out).method_26215()) return;
        int neighbors=0; for(int ox=-1;ox<=1;ox++) for(int oy=-1;oy<=1;oy++) for(int oz=-1;oz<=1;oz++) if(!(ox==0&&oy==0&&oz==0) && isSpruceLeaves(world.method_8320(edge.method_10069(ox,oy,oz)))) neighbors++;
        if (neighbors >= 5) changes.put(out.method_10062(), leaf);
    }

    /**
     * Highest snow layer count in a box of ±radius horizontally and ±1 vertically around pos; 0
     * when there is no snow.
     */
    private static int nearbySnowLayers(class_3218 world, class_2338 pos, int radius) {
        int best=0;
        for (int dx=-radius;dx<=radius;dx++) for (int dz=-radius;dz<=radius;dz++) for (int dy=-1;dy<=1;dy++) {
            class_2680 s=world.method_8320(pos.method_10069(dx,dy,dz));
            if (s.method_27852(class_2246.field_10477)) best=Math.max(best,s.method_11654(class_2488.field_11518));
        }
        return best;
    }

    /**
     * Builds one target box per enabled, non-excluded, non-master plot with the master's dimension
     * and size, placed at that plot's min plus the offset and sized like the source. Overflow on
     * any plot aborts the whole list.
     */
    private static List<PlotRegion> compatibleTargets(Store store, Plot master, Set<String> excluded, PlotRegion source, int relX, int relY, int relZ) {
        List<PlotRegion> targets=new ArrayList<>();
        for (Plot p : store.data.plots) {
            if (!p.enabled || p.id.equals(master.id) || excluded.contains(p.id) || !sameGeometry(master,p)) continue;

            try {
                int x = safeAdd(p.minX(), relX);
                int y = safeAdd(p.minY(), relY);
                int z = safeAdd(p.minZ(), relZ);

                PlotRegion r = new PlotRegion(
                        p.dimension,
                        new class_2338(x, y, z),
                        new class_2338(
                                safeAdd(x, source.sizeX() - 1),
                                safeAdd(y, source.sizeY() - 1),
                                safeAdd(z, source.sizeZ() - 1)
                        )
                );

                // Validation runs per target before it is added, so a failure stops massApply
                // before undo capture.
                r.validate();
                targets.add(r);

            } catch (ArithmeticException e) {
                throw new IllegalArgumentException("Mass Apply: координаты целевого плота выходят за допустимый диапазон", e);
            }
        }
        return targets;
    }

    /**
     * Compares only dimension and size, not position, so plots anywhere with the same footprint
     * match.
     */
    private static boolean sameGeometry(Plot a, Plot b) {
        return a.dimension.equals(b.dimension) && a.sizeX()==b.sizeX() && a.sizeY()==b.sizeY() && a.sizeZ()==b.sizeZ();
    }

    /**
     * Copies the plot's dimension and corners into a region.
     */
    private static PlotRegion region(Plot p) { return new PlotRegion(p.dimension, p.min(), p.max()); }
    /**
     * Inclusive on all three axes.
     */
    private static boolean rContains(PlotRegion r, class_2338 p) { return p.method_10263()>=r.minX() && p.method_10263()<=r.maxX() && p.method_10264()>=r.minY() && p.method_10264()<=r.maxY() && p.method_10260()>=r.minZ() && p.method_10260()<=r.maxZ(); }

    /**
     * Highest air cell whose block below is a natural base, stopping above minY so the base stays
     * inside r; null when none is found.
     */
    private static class_2338 findGroundAir(class_3218 world, PlotRegion r, int x, int z) {
        for (int y=r.maxY(); y>r.minY(); y--) {
            class_2338 p=new class_2338(x,y,z);
            if (world.method_8320(p).method_26215() && !world.method_8320(p.method_10074()).method_26215() && isNaturalBase(world.method_8320(p.method_10074()))) return p;
        }
        return null;
    }

    /**
     * True when a leaf-tag or trunk-tag block appears 1–8 blocks directly above p.
     */
    private static boolean coveredByTree(class_3218 world, class_2338 p) {
        for (int y=1;y<=8;y++) { class_2680 s=world.method_8320(p.method_10086(y)); if (s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_15475)) return true; }
        return false;
    }
    /**
     * Fixed block sets used for path protection and natural-ground checks; isNaturalBase also
     * shares one block with isPathBase.
     */
    private static boolean isPathBase(class_2680 s) { return s.method_27852(class_2246.field_10194)||s.method_27852(class_2246.field_10255)||s.method_27852(class_2246.field_10445)||s.method_27852(class_2246.field_9989); }
    private static boolean isNaturalBase(class_2680 s) { return s.method_27852(class_2246.field_10219)||s.method_27852(class_2246.field_10566)||s.method_27852(class_2246.field_10253)||s.method_27852(class_2246.field_10520)||s.method_27852(class_2246.field_10402)||s.method_27852(class_2246.field_28685)||s.method_27852(class_2246.field_37576)||s.method_27852(class_2246.field_10255)||s.method_27852(class_2246.field_10340)||s.method_27852(class_2246.field_10115)||s.method_27852(class_2246.field_10508)||s.method_27852(class_2246.field_10474)||s.method_27852(class_2246.field_27165)||s.method_27852(class_2246.field_28888)||s.method_27852(class_2246.field_10102)||s.method_27852(class_2246.field_10534)||s.method_27852(class_2246.field_10491); }
    /**
     * Each type accepted by isAddableGround is also in isGroundVegetation, so templates are always
     * thinnable plants too.
     */
    private static boolean isGroundVegetation(class_2680 s) { return s.method_27852(class_2246.field_10479)||s.method_27852(class_2246.field_10112)||s.method_27852(class_2246.field_10214)||s.method_27852(class_2246.field_10313)||s.method_27852(class_2246.field_10428)||s.method_27852(class_2246.field_16999); }
    private static boolean isAddableGround(class_2680 s) { return s.method_27852(class_2246.field_10479)||s.method_27852(class_2246.field_10112)||s.method_27852(class_2246.field_10428)||s.method_27852(class_2246.field_16999); }
    /**
     * Checks the top four trunk blocks for at least 6 distinct leaf-tag blocks inside r within ±3
     * horizontally and -2..+3 vertically, returning as soon as the sixth is found.
     */
    private static boolean looksLikeTree(class_3218 world, PlotRegion r, List<class_2338> trunk) {
        if (trunk.size()<3) return false; HashSet<class_2338> seen=new HashSet<>(); int leaves=0; int start=Math.max(0,trunk.size()-4);
        for (int i=start;i<trunk.size();i++) { class_2338 t=trunk.get(i); for(int ox=-3;ox<=3;ox++) for(int oy=-2;oy<=3;oy++) for(int oz=-3;oz<=3;oz++) { class_2338 q=t.method_10069(ox,oy,oz); if(!rContains(r,q)||!seen.add(q.method_10062())) continue; if (world.method_8320(q).method_26164(class_3481.field_15503) && ++leaves>=6) return true; } }
        return false;
    }
    /**
     * Throws ArithmeticException on int overflow, which callers turn into
     * IllegalArgumentException.
     */
    private static int safeAdd(int a, int b) { return Math.addExact(a,b); }
    /**
     * Int arithmetic that wraps silently; the result only needs to differ between ids, not to be
     * unique.
     */
    private static int mixSeed(int seed, String id) { return seed*31+id.hashCode(); }
    /**
     * Mixes the seed and both coordinates into 64 bits and keeps the top 53 bits scaled by 2^-53,
     * giving a repeatable value in [0,1) for the same inputs.
     */
    private static double hashUnit(int x,int z,int seed) { long h=seed; h ^= x*0x9E3779B97F4A7C15L; h ^= z*0xC2B2AE3D27D4EB4FL; h ^= (h>>>30); h *= 0xBF58476D1CE4E5B9L; h ^= (h>>>27); h *= 0x94D049BB133111EBL; h ^= (h>>>31); return (h>>>11) * (1.0/(1L<<53)); }
    /**
     * Value noise: random corner values in [-1,1] blended with the 3t²-2t³ curve. At x = 1.25, x0
     * = 1 and tx = 0.25, which becomes 0.15625.
     */
    private static double smoothNoise(double x,double z,int seed) { int x0=(int)Math.floor(x), z0=(int)Math.floor(z); double tx=x-x0, tz=z-z0; tx=tx*tx*(3-2*tx); tz=tz*tz*(3-2*tz); double a=hashUnit(x0,z0,seed)*2-1,b=hashUnit(x0+1,z0,seed)*2-1,c=hashUnit(x0,z0+1,seed)*2-1,d=hashUnit(x0+1,z0+1,seed)*2-1; return lerp(lerp(a,b,tx),lerp(c,d,tx),tz); }
    private static double lerp(double a,double b,double t){ return a+(b-a)*t; }

    /**
     * Boxes in different dimensions never intersect; the bounds are inclusive, so boxes sharing
     * one face overlap.
     */
    private static boolean intersects(PlotRegion a, PlotRegion b) { return a.dimension.equals(b.dimension) && a.minX()<=b.maxX()&&a.maxX()>=b.minX()&&a.minY()<=b.maxY()&&a.maxY()>=b.minY()&&a.minZ()<=b.maxZ()&&a.maxZ()>=b.minZ(); }
    /**
     * First plot with a matching id, or IllegalArgumentException.
     */
    private static Plot requirePlot(Store store, String id) { return store.data.plots.stream().filter(p->p.id.equals(id)).findFirst().orElseThrow(() -> new IllegalArgumentException("Неизвестный плот: " + id)); }
    /**
     * Resolves a dimension id string to a loaded world, throwing separate errors for an unparsable
     * id and an unloaded dimension.
     */
    private static class_3218 world(MinecraftServer server, String id) { class_2960 parsed=class_2960.method_12829(id); if(parsed==null) throw new IllegalArgumentException("Неверное измерение: "+id); class_3218 w=server.method_3847(class_5321.method_29179(class_7924.field_41223,parsed)); if(w==null) throw new IllegalArgumentException("Измерение не загружено: "+id); return w; }
    /**
     * The bottom is inclusive and the top exclusive, so maxY must be below the world's top value.
     */
    private static void checkHeight(class_3218 world, PlotRegion r) { if (r.minY()<world.method_31607() || r.maxY()>=world.method_31600()) throw new IllegalArgumentException("Область выходит за высоту мира."); }
    /**
     * Calling volume() surfaces size overflow from corrupted corners as an
     * IllegalArgumentException before planning starts.
     */
    private static void validateNaturalRegion(PlotRegion region) { if (region==null || region.dimension==null || region.dimension.isBlank()) throw new IllegalArgumentException("Не задано измерение"); try { region.volume(); } catch (ArithmeticException e) { throw new IllegalArgumentException("Область Naturalizer повреждена или её размер выходит за допустимый диапазон координат", e); } }

    /**
     * Block state plus an NBT copy, or null when the cell has no block entity.
     */
    private record Cell(class_2680 state, class_2487 blockEntity) {}
    /**
     * Record equality makes this usable as a dedup key across dimensions.
     */
    private record WorldPos(class_5321<class_1937> dimension, class_2338 pos) {}
    private record UndoCell(class_5321<class_1937> dimension, class_2338 pos, Cell cell) {}
    /**
     * Cells in capture order; restore replays them grouped by dimension.
     */
    private static final class Undo { final ArrayList<UndoCell> cells=new ArrayList<>(); String label=""; }
    /**
     * One planned write; planners never set the same position twice in one list.
     */
    private record Change(class_5321<class_1937> dimension, class_2338 pos, class_2680 state) {}
    /**
     * Flat snapshot of a box, indexed x-fastest, then z, then y.
     */
    private static final class RegionData {
        final int sx, sy, sz; final Cell[] cells;
        RegionData(int sx, int sy, int sz) {
            this.sx=sx; this.sy=sy; this.sz=sz;
            // Переполнение размера бросает ArithmeticException до выделения массива.
            int count = Math.multiplyExact(Math.multiplyExact(sx, sy), sz);
            cells=new Cell[count];
        }
        /**
         * For sx=4, sz=5, position (1,2,3) maps to (2*5+3)*4+1 = 53.
         */
        int i(int x,int y,int z){ return Math.addExact(Math.multiplyExact(Math.addExact(Math.multiplyExact(y,sz),z),sx),x); }
    }

    /**
     * Loop order matches the index order, so the array is filled sequentially; NBT is copied so
     * later world edits cannot alter the snapshot.
     */
    private static RegionData capture(class_3218 world, PlotRegion r) {
        RegionData out=new RegionData(r.sizeX(),r.sizeY(),r.sizeZ()); var regs=world.method_30349();
        int ox=r.minX(), oy=r.minY(), oz=r.minZ();
        for(int y=0;y<out.sy;y++) for(int z=0;z<out.sz;z++) for(int x=0;x<out.sx;x++) { class_2338 p=new class_2338(ox+x,oy+y,oz+z); class_2680 s=world.method_8320(p); class_2586 be=world.method_8321(p); class_2487 nbt=be==null?null:be.method_38243(regs); out.cells[out.i(x,y,z)]=new Cell(s,nbt==null?null:nbt.method_10553()); }
        return out;
    }

    /**
     * Writes the snapshot at origin in three passes (states, block entities, neighbor updates),
     * for the same reasons as pasteRelativeCells.
     */
    private static void paste(class_3218 world, class_2338 origin, RegionData data) {
        var regs=world.method_30349();
        for(int y=0;y<data.sy;y++) for(int z=0;z<data.sz;z++) for(int x=0;x<data.sx;x++) { class_2338 p=origin.method_10069(x,y,z); Cell c=data.cells[data.i(x,y,z)]; world.method_8544(p); world.method_8652(p,c.state,50); }
        for(int y=0;y<data.sy;y++) for(int z=0;z<data.sz;z++) for(int x=0;x<data.sx;x++) { Cell c=data.cells[data.i(x,y,z)]; if(c.blockEntity!=null) loadBlockEntity(world,origin.method_10069(x,y,z),c,regs); }
        for(int y=0;y<data.sy;y++) for(int z=0;z<data.sz;z++) for(int x=0;x<data.sx;x++) { class_2338 p=origin.method_10069(x,y,z); world.method_8452(p, world.method_8320(p).method_26204()); }
    }

    /**
     * Sets every cell in r to air, clearing block entities first.
     */
    private static void fillAir(class_3218 world, PlotRegion r) {
        for(class_2338 p:class_2338.method_10097(r.min(),r.max())){ class_2338 q=p.method_10062(); world.method_8544(q); world.method_8652(q,class_2246.field_10124.method_9564(),50); }
    }

    /**
     * Captures every cell of all regions once; overlaps are removed through WorldPos, so the first
     * capture of a shared cell wins.
     */
    private static Undo captureUnion(MinecraftServer server, String label, List<PlotRegion> regions) {
        Undo u=new Undo(); u.label=label; HashSet<WorldPos> seen=new HashSet<>();
        for(PlotRegion r:regions){ class_3218 w=world(server,r.dimension); checkHeight(w,r); var regs=w.method_30349(); class_5321<class_1937> key=w.method_27983(); for(class_2338 p:class_2338.method_10097(r.min(),r.max())){ class_2338 q=p.method_10062(); WorldPos wp=new WorldPos(key,q); if(!seen.add(wp)) continue; class_2680 s=w.method_8320(q); class_2586 be=w.method_8321(q); class_2487 nbt=be==null?null:be.method_38243(regs); u.cells.add(new UndoCell(key,q,new Cell(s,nbt==null?null:nbt.method_10553()))); } }
        return u;
    }

    /**
     * Captures only the changed positions; dimensions without a loaded world are skipped, matching
     * applyNaturalChanges and restore.
     */
    private static Undo capturePositions(MinecraftServer server, String label, List<Change> changes) {
        Undo u=new Undo(); u.label=label; HashSet<WorldPos> seen=new HashSet<>();
        for(Change c:changes){ WorldPos wp=new WorldPos(c.dimension,c.pos); if(!seen.add(wp)) continue; class_3218 w=server.method_3847(c.dimension); if(w==null) continue; class_2680 s=w.method_8320(c.pos); class_2586 be=w.method_8321(c.pos); class_2487 nbt=be==null?null:be.method_38243(w.method_30349()); u.cells.add(new UndoCell(c.dimension,c.pos,new Cell(s,nbt==null?null:nbt.method_10553()))); }
        return u;
    }

    /**
     * Writes back each captured cell in the same three passes as paste, one dimension at a time.
     */
    private static void restore(MinecraftServer server, Undo u) {
        Map<class_5321<class_1937>, ArrayList<UndoCell>> byWorld = new LinkedHashMap<>();
        for (UndoCell e : u.cells) byWorld.computeIfAbsent(e.dimension, k -> new ArrayList<>()).add(e);
        for (Map.Entry<class_5321<class_1937>, ArrayList<UndoCell>> group : byWorld.entrySet()) {
            class_3218 w = server.method_3847(group.getKey()); if (w == null) continue; var regs = w.method_30349();
            for (UndoCell e : group.getValue()) { w.method_8544(e.pos); w.method_8652(e.pos,e.cell.state,50); }
            for (UndoCell e : group.getValue()) { Cell c=e.cell; if (c.blockEntity==null) continue; loadBlockEntity(w,e.pos,c,regs); }
            for (UndoCell e : group.getValue()) w.method_8452(e.pos,w.method_8320(e.pos).method_26204());
        }
    }

    /**
     * Reuses the existing block entity when it supports the state; otherwise it creates a new one
     * from NBT. Any failure is rethrown with the position, which triggers rollback inside a
     * transaction.
     */
    private static void loadBlockEntity(class_3218 world, class_2338 pos, Cell cell, class_7225.class_7874 regs) {
        class_2586 be=world.method_8321(pos);
        try {
            // The stored NBT is copied again, so one Cell can be restored more than once.
            if (be!=null && be.method_61176(cell.state)) { be.method_58690(cell.blockEntity.method_10553(),regs); be.method_5431(); world.method_14178().method_14128(pos); return; }
            world.method_8544(pos);
            be=class_2586.method_11005(pos,cell.state,cell.blockEntity.method_10553(),regs);
            if (be==null) throw new IllegalStateException("не удалось восстановить BlockEntity");
            world.method_8438(be); be.method_5431(); world.method_14178().method_14128(pos);
        } catch(Exception e) {
            throw new IllegalStateException("BlockEntity "+pos.method_23854()+": "+(e.getMessage()==null?e.getClass().getSimpleName():e.getMessage()),e);
        }
    }

    /**
     * Runs the edit. On success its undo becomes the player's entry; on RuntimeException the
     * pre-edit capture is restored and the original exception is rethrown. A failed rollback is
     * only logged, so the caller still sees the first error.
     */
    private static void runTransactional(class_3222 player, Undo u, Runnable r) {
        try {
            r.run();
            commitUndo(player,u);
        } catch (RuntimeException e) {
            try { restore(player.method_5682(),u); }
            catch (Exception re) { Whiteout.LOG.error("Plot Tools rollback failed after {}", u.label, re); }
            throw e;
        }
    }

    /**
     * Replaces any earlier entry for this player on this server.
     */
    private static void commitUndo(class_3222 player, Undo u) {
        UNDO.computeIfAbsent(player.method_5682(),k->new HashMap<>()).put(player.method_5667(),u);
    }
}
