// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Waterloggable. */
public interface class_3737 {
    default boolean method_10311(class_1936 world, class_2338 pos, class_2680 state, class_3610 fluid) {
        if (state.method_11654(class_2741.field_12508) || fluid.method_15772() != class_3612.field_15910) return false;
        if (!world.method_8608()) world.method_8652(pos, state.method_11657(class_2741.field_12508, true), 3);
        return true;
    }
}
