// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.ToIntFunction;

/** AbstractBlock: the overridable block behaviour, with the host's defaults. */
public abstract class class_4970 {
    final class_2251 hostSettings;

    protected class_4970(class_2251 settings) { this.hostSettings = settings; }

    protected abstract MapCodec<? extends class_2248> method_53969();
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return hostSettings.air ? class_265.EMPTY : class_265.FULL; }
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) { return true; }
    protected class_2680 method_9559(class_2680 state, class_4538 world, class_10225 tickView, class_2338 pos, class_2350 direction, class_2338 neighborPos, class_2680 neighborState, class_5819 random) { return state; }
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { return class_1269.field_5811; }
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) { return class_1269.field_52423; }
    protected class_3610 method_9545(class_2680 state) { return class_3612.field_15906.method_15785(); }
    protected class_2464 method_9604(class_2680 state) { return hostSettings.air ? class_2464.field_11455 : class_2464.field_11458; }
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) { }
    protected boolean method_9506(class_2680 state) { return false; }
    protected int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }
    protected int method_9603(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }

    /**
     * Host flow of a right click on a block (after UseBlockCallback passed): the block's item handler,
     * then (when it passes to the default action, main hand) the block's own use, then the held item's
     * useOnBlock.
     */
    public static class_1269 hostInteractBlock(class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
        class_1799 stack = player.method_5998(hand);
        // The sneak bypass checks only this hand's stack; Minecraft skips the block when either
        // hand holds something.
        if (!(player.method_5715() && !stack.method_7960())) {
            class_1269 result = world.method_8320(hit.method_17777()).hostUse(world, player, hand, hit);
            if (result.method_23665()) return result;
        }
        return stack.method_7960() ? class_1269.field_5811 : stack.method_7981(new class_1838(player, hand, hit));
    }

    /** Settings. */
    public static class class_2251 {
        float hardness;
        ToIntFunction<class_2680> luminance = state -> 0;
        boolean collidable = true, opaque = true, air;
        class_2498 sounds = class_2498.field_11547;
        class_5321<class_2248> key;

        public static class_2251 method_9637() { return new class_2251(); }

        public static class_2251 method_9630(class_4970 block) {
            // Copies only hardness, luminance, collision, opacity, air and sounds; Minecraft's
            // copy also carries resistance, map colour and the other settings.
            class_2251 from = block.hostSettings, s = new class_2251();
            s.hardness = from.hardness; s.luminance = from.luminance; s.collidable = from.collidable;
            s.opaque = from.opaque; s.air = from.air; s.sounds = from.sounds;
            return s;
        }

        public class_2251 method_63500(class_5321<class_2248> key) { this.key = key; return this; }
        /**
         * Sets hardness only; Minecraft's strength(float) also sets blast resistance to the same
         * value.
         */
        public class_2251 method_9632(float strength) { hardness = strength; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
        public class_2251 method_9634() { collidable = false; opaque = false; return this; }
        public class_2251 method_9618() { hardness = 0; return this; }
        public class_2251 method_22488() { opaque = false; return this; }
        public class_2251 method_9626(class_2498 sounds) { this.sounds = sounds; return this; }
        class_2251 hostAir() { air = true; collidable = false; opaque = false; return this; }
    }
}
