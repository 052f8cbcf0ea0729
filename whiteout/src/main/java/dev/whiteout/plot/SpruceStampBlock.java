package dev.whiteout.plot;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_4970;

/**
 * Placing this block stamps a snowy spruce from SpruceStampTemplate with its trunk base here. The
 * stamp itself becomes the lowest log; other cells are written only where there is air, logs
 * first, then leaves, then snow on the leaves.
 */
public final class SpruceStampBlock extends class_2248 {
    public static final MapCodec<SpruceStampBlock> CODEC = method_54094(SpruceStampBlock::new);

    public SpruceStampBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        if (world.method_8608()) return;
        class_2680 log = class_2246.field_10037.method_9564();
        world.method_8652(pos, log.method_11657(class_2741.field_12496, class_2350.class_2351.field_11052), 3);
        stamp(world, pos, SpruceStampTemplate.LOG_Y, log.method_11657(class_2741.field_12496, class_2350.class_2351.field_11052));
        stamp(world, pos, SpruceStampTemplate.LOG_X, log.method_11657(class_2741.field_12496, class_2350.class_2351.field_11048));
        stamp(world, pos, SpruceStampTemplate.LOG_Z, log.method_11657(class_2741.field_12496, class_2350.class_2351.field_11051));
        // Persistent leaves, so the stamped foliage does not decay.
        stamp(world, pos, SpruceStampTemplate.LEAVES, class_2246.field_9988.method_9564()
                .method_11657(class_2741.field_12514, true).method_11657(class_2741.field_12541, 1));
        stamp(world, pos, SpruceStampTemplate.SNOW_1, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 1));
        stamp(world, pos, SpruceStampTemplate.SNOW_2, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 2));
    }

    private static void stamp(class_1937 world, class_2338 base, int[][] cells, class_2680 state) {
        for (int[] cell : cells) {
            class_2338 p = base.method_10069(cell[0], cell[1], cell[2]);
            if (world.method_8320(p).method_26215()) world.method_8652(p, state, 3);
        }
    }
}
