// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

/** Block: its StateManager and default state. */
public class class_2248 extends class_4970 implements class_1935 {
    public static final MapCodec<class_2248> field_46280 = method_54094(class_2248::new);
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.method_11668(class_2680::new);
        method_9590(field_10647.method_11664());
    }

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) { return MapCodec.of(factory); }

    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new class_265(java.util.List.of(new double[] {minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16}));
    }

    /** Drops a stack at the block (server side only). */
    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
        // Unlike the game, no doTileDrops game rule is checked here, and the stack is handed to
        // hostDropStack rather than spawned as an item entity.
        if (!world.method_8608() && !stack.method_7960()) world.hostDropStack(pos, stack);
    }

    @Override protected MapCodec<? extends class_2248> method_53969() { return field_46280; }
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { }
    protected final void method_9590(class_2680 state) { defaultState = state; }
    public final class_2680 method_9564() { return defaultState; }
    public class_2689<class_2248, class_2680> method_9595() { return field_10647; }
    public class_2680 method_9605(class_1750 context) { return method_9564(); }
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) { }
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) { }
    @Override public class_1792 method_8389() { return class_1792.hostBlockItems.getOrDefault(this, class_1802.field_8162); }
    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
