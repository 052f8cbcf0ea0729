// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** BucketItem: a water bucket used on a waterloggable block fills it and empties (kept in creative). */
public class class_1755 extends class_1792 {
    private final class_3611 fluid;

    public class_1755(class_3611 fluid, class_1792.class_1793 settings) { super(settings); this.fluid = fluid; }

    @Override public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2680 state = world.method_8320(context.method_8037());
        if (fluid != class_3612.field_15910 || !(state.method_26204() instanceof class_3737 fillable)
                || !fillable.method_10311(world, context.method_8037(), state, fluid.method_15729(false))) return class_1269.field_5811;
        class_1657 player = context.method_8036();
        if (player != null && !player.method_7337())
            player.method_6122(context.method_20287(), new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", "bucket"))));
        return class_1269.field_5812;
    }
}
