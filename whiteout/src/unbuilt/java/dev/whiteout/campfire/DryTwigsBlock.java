/*
 * Thin ground cover that stays only where the position holds no fluid and the block below offers a
 * full top face or is one specific block. It turns to air as soon as that support is gone. Using
 * it turns it into two dry branches for the player, if the player may build and may modify the
 * position. Pickup happens only on the server; the client just reports success.
 */
package dev.whiteout.campfire;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

/** Loose twigs on the ground; using them picks them up as two branches. */
public final class DryTwigsBlock extends class_2248 {
    public static final MapCodec<DryTwigsBlock> CODEC = method_54094(DryTwigsBlock::new);

    public DryTwigsBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        // The fluid check keeps twigs out of water. The second test accepts either a solid upward
        // face below or that single listed block, even if that block lacks a full face.
        class_2680 below = world.method_8320(pos.method_10074());
        return world.method_8316(pos).method_15769()
                && (below.method_26206(world, pos.method_10074(), class_2350.field_11036) || below.method_27852(class_2246.field_10477));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // Outline is 14 by 14 pixels with a one-pixel margin on each side and only 2 pixels tall,
        // so it lies flat on the ground.
        return method_9541(1.0d, 0.0d, 1.0d, 15.0d, 2.0d, 15.0d);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbor,
                                     class_1936 world, class_2338 pos, class_2338 neighborPos) {
        // Any neighbour update rechecks support, so removing the block below replaces the twigs
        // with air through this path rather than through the pickup.
        return !state.method_26184(world, pos) ? class_2246.field_10124.method_9564()
                : super.method_9559(state, direction, neighbor, world, pos, neighborPos);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        // A player who cannot build, or may not modify this position, gets a fail, and the twigs
        // stay.
        if (!player.method_7294() || !world.method_8505(player, pos))
            return class_1269.field_5814;
        if (!world.field_9236) {
            // The block is removed before the branches are handed out, so the same twigs cannot be
            // collected twice.
            world.method_8650(pos, false);
            class_1799 branches = new class_1799(CampfireContent.BRANCHES, 2);
            // When inserting into the inventory reports failure, the stack is dropped by the
            // player instead.
            if (!player.method_7270(branches)) player.method_7328(branches, false);
        }
        return class_1269.method_29236(world.field_9236);
    }
}
