/*
 * Flat block that stays only where its space holds no fluid and the block below offers a solid top
 * face or is class_2246.field_10477. It removes itself when that stops holding, and turns into two
 * dry branches when a player passing method_7294() uses it.
 */
package dev.whiteout.campfire;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10225;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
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
import net.minecraft.class_5819;

public final class DryTwigsBlock extends class_2248 {
    /**
     * Returned by method_53969 and built from the settings-only constructor.
     */
    public static final MapCodec<DryTwigsBlock> CODEC = method_54094(DryTwigsBlock::new);

    public DryTwigsBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        var below = world.method_8320(pos.method_10074());
        // Both parts must hold. The fluid at pos must pass method_15769(), and the block below
        // must either pass method_26206 on its field_11036 face or be class_2246.field_10477.
        return world.method_8316(pos).method_15769()
                && (below.method_26206(world, pos.method_10074(), class_2350.field_11036)
                || below.method_27852(class_2246.field_10477));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // Box from 1,0,1 to 15,2,15, inset by one on each horizontal side.
        return method_9541(1, 0, 1, 15, 2, 15);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_4538 world, class_10225 tickView, class_2338 pos, class_2350 direction, class_2338 from, class_2680 neighbor, class_5819 random) {
        // Any neighbour change, from any direction, re-runs the survival check. A failure replaces
        // the twigs with class_2246.field_10124's default state.
        return !state.method_26184(world, pos) ? class_2246.field_10124.method_9564()
                : super.method_9559(state, world, tickView, pos, direction, from, neighbor, random);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Both sides return field_5812. Only the side where method_8608() is false removes the
        // block and hands over two BRANCHES, and the stack is dropped with method_7328 when
        // method_7270 cannot take it.
        if (player.method_7294() && world.method_8505(player, pos)) {
            if (!world.method_8608()) {
                world.method_8650(pos, false);
                class_1799 stack = new class_1799(CampfireContent.BRANCHES, 2);
                if (!player.method_7270(stack)) {
                    player.method_7328(stack, false);
                }
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5814;
    }
}
