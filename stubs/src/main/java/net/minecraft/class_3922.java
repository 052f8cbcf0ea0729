// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The campfire block (CampfireBlock): lit, signal fire, waterlogged, facing. */
public class class_3922 extends class_2248 implements class_3737 {
    public class_3922(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12548, true).method_11657(class_2741.field_12493, false)
                .method_11657(class_2741.field_12508, false).method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    @Override protected com.mojang.serialization.MapCodec<? extends class_3922> method_53969() { return method_54094(class_3922::new); }
    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12548, class_2741.field_12493, class_2741.field_12508, class_2741.field_12481); }
    @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(0, 0, 0, 16, 7, 16); }
}
