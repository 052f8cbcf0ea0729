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

/**
 * Client-only precipitation occlusion that sees through leaves. If the only blocks
 * between a position and the sky are leaves or other collision-free blocks, snow
 * continues to fall; blocks with a collision shape or a fluid stop it.
 */
public final class SnowOcclusion {
    private static class_1937 cachedWorld;
    /**
     * Long.MIN_VALUE forces a rebuild on the first call.
     */
    private static long tick = Long.MIN_VALUE;
    // Highest non-permeable y per column, rebuilt every tick.
    private static final Map<Long, Integer> ROOFS = new HashMap<>();

    public static void reset() { cachedWorld = null; tick = Long.MIN_VALUE; ROOFS.clear(); }

    private static boolean leaves(class_2680 state) {
        return state.method_26164(class_3481.field_15503) || state.method_26204() instanceof class_2397;
    }

    /** A block the player can pass "behind" for weather purposes. */
    public static boolean permeable(class_1937 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26215() || leaves(state)) return true;
        // A field_10477 block directly above leaves is also permeable.
        if (state.method_27852(class_2246.field_10477) && leaves(world.method_8320(pos.method_10074()))) return true;
        // Any other block is permeable only if it has no fluid and an empty collision shape.
        return state.method_26227().method_15769() && state.method_26220(world, pos).method_1110();
    }

    public static boolean openToSkyIgnoringLeaves(class_1937 world, class_2338 pos) {
        // The cache holds for one world and one method_75260 value; a change in either clears it.
        if (cachedWorld != world || tick != world.method_75260()) {
            cachedWorld = world; tick = world.method_75260(); ROOFS.clear();
        }
        long key = class_1923.method_8331(pos.method_10263(), pos.method_10260());
        Integer roof = ROOFS.get(key);
        if (roof == null) {
            // The scan starts one below the heightmap top. If every block down to the minimum
            // height is permeable, roof ends one below that minimum and the whole column counts as
            // open.
            int y = world.method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260()) - 1;
            class_2338.class_2339 cursor = new class_2338.class_2339(pos.method_10263(), y, pos.method_10260());
            for (; y >= world.method_31607(); --y) {
                cursor.method_33098(y);
                if (!permeable(world, cursor)) break;
            }
            roof = y;
            // At 8192 columns the cache is emptied entirely rather than evicting single entries.
            if (ROOFS.size() >= 8192) ROOFS.clear();
            ROOFS.put(key, roof);
        }
        // A position exactly at roof height counts as covered.
        return pos.method_10264() > roof;
    }

    /** Samples the segment from (x, y, z) to (nx, ny, nz) about four times per block; false if any sample is under a roof. */
    public static boolean clearStep(class_1937 world, double x, double y, double z, double nx, double ny, double nz) {
        // Four samples per block along the largest axis delta, rounded up, at least 1 step. For
        // example, deltas (0.3, -2.1, 0) give ceil(8.4) = 9 steps, which is 10 samples including
        // both ends.
        int steps = Math.max(1, (int)Math.ceil(Math.max(Math.abs(nx - x), Math.max(Math.abs(ny - y), Math.abs(nz - z))) * 4));
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int i = 0; i <= steps; ++i) {
            double t = (double)i / steps;
            cursor.method_10102(x + (nx - x) * t, y + (ny - y) * t, z + (nz - z) * t);
            if (!openToSkyIgnoringLeaves(world, cursor)) return false;
        }
        return true;
    }

    private SnowOcclusion() {}
}
