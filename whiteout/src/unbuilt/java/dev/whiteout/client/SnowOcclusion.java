/*
 * Decides whether snow at a position is open to the sky, counting leaves, air and blocks without
 * collision or fluid as passable. openToSkyIgnoringLeaves finds each column's roof by walking down
 * from the heightmap top through passable blocks and caches it per column. The cache is cleared
 * when the world or game tick changes. clearStep samples a straight move and fails if any sample
 * is under a roof. reset drops the cache.
 */
package dev.whiteout.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3481;

public final class SnowOcclusion {
    private static class_1937 cachedWorld;
    /**
     * Long.MIN_VALUE serves as the never-filled marker, so the first query always reloads the
     * cache.
     */
    private static long tick = Long.MIN_VALUE;
    /**
     * Keyed by the packed x and z of the column; the value is the y of the highest blocking block
     * found.
     */
    private static final Map<Long, Integer> ROOFS = new HashMap<>();

    public static void reset() {
        cachedWorld = null;
        tick = Long.MIN_VALUE;
        ROOFS.clear();
    }

    private static boolean leaves(class_2680 state) {
        return state.method_26164(class_3481.field_15503) || state.method_26204() instanceof class_2397;
    }

    public static boolean permeable(class_1937 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215() || leaves(state)) return true;
        // The field_10477 block counts as passable only when the block under it is leaves.
        if (state.method_27852(class_2246.field_10477) && leaves(world.method_8320(pos.method_10074()))) return true;
        // Blocks without fluid and without a collision shape let snow through.
        return state.method_26227().method_15769() && state.method_26220(world, pos).method_1110();
    }

    /// Open-to-sky test for falling snow that passes through leaves and
    /// other permeable blocks; roof heights are cached per column each tick.
    public static boolean openToSkyIgnoringLeaves(class_1937 world, class_2338 pos) {
        // The cache holds only for one world and one tick, so blocks placed or removed show up on
        // the next tick.
        if (cachedWorld != world || tick != world.method_8510()) {
            cachedWorld = world;
            tick = world.method_8510();
            ROOFS.clear();
        }
        long key = class_1923.method_8331(pos.method_10263(), pos.method_10260());
        Integer roof = ROOFS.get(key);
        if (roof == null) {
            // Starts one below the heightmap value and moves down while blocks are permeable. The
            // roof is the first solid block, or one below the world's minimum height when the
            // whole column is passable.
            int y = world.method_8624(class_2902.class_2903.field_13202,
                    pos.method_10263(), pos.method_10260()) - 1;
            class_2338.class_2339 cursor = new class_2338.class_2339(pos.method_10263(), y, pos.method_10260());
            while (y >= world.method_31607()) {
                cursor.method_33098(y);
                if (!permeable(world, cursor)) break;
                y--;
            }
            roof = y;
            // Bound the cache size.
            if (ROOFS.size() >= 8192) ROOFS.clear();
            ROOFS.put(key, roof);
        }
        // Strictly above the roof; a position at the roof's own y counts as covered.
        return pos.method_10264() > roof;
    }

    public static boolean clearStep(class_1937 world, double x, double y, double z,
                                    double nx, double ny, double nz) {
        // Uses the largest single-axis distance, so sampling is at least four per block along the
        // dominant axis.
        double distance = Math.max(Math.abs(nx - x), Math.max(Math.abs(ny - y), Math.abs(nz - z)));
        // A move of (0.3, -1.1, 0.2) has distance 1.1, giving ceil(4.4) = 5 steps and 6 samples
        // including both ends; a zero move still samples the point twice.
        int steps = Math.max(1, (int) Math.ceil(distance * 4.0));
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            cursor.method_10102(x + (nx - x) * t, y + (ny - y) * t, z + (nz - z) * t);
            if (!openToSkyIgnoringLeaves(world, cursor)) return false;
        }
        return true;
    }

    private SnowOcclusion() {
    }
}
