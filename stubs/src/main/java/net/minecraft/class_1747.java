// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** BlockItem: places its block. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        hostBlockItems.put(block, this);
    }


    @Override public String method_7876() {
        if (itemPrefixedKey) return super.method_7876();
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id == null ? super.method_7876() : "block." + id.method_12836() + "." + id.method_12832();
    }

    @Override public class_1269 method_7884(class_1838 context) { return method_7712(new class_1750(context)); }

    /** Places the block's placement state (if it can stand there) and uses up one item unless creative. */
    public class_1269 method_7712(class_1750 context) {
        if (!context.method_7716()) return class_1269.field_5814;
        class_2680 state = block.method_9605(context);
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (state == null || !state.method_26184(world, pos)) return class_1269.field_5814;
        if (!world.method_8652(pos, state, 11)) return class_1269.field_5814;
        class_1657 player = context.method_8036();
        class_2680 placed = world.method_8320(pos);
        if (placed.method_27852(block)) block.method_9567(world, pos, placed, player, context.method_8041());
        if (player == null || !player.method_68878()) context.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
