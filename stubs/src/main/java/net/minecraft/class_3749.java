// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** LanternBlock: hanging or standing, waterloggable. */
public class class_3749 extends class_2248 implements class_3737 {
    public class_3749(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_16561, false).method_11657(class_2741.field_12508, false));
    }

    @Override protected MapCodec<? extends class_3749> method_53969() { return method_54094(class_3749::new); }
    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_16561, class_2741.field_12508); }
    @Override protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return method_9541(5, 0, 5, 11, state.method_11654(class_2741.field_16561) ? 8 : 7, 11); }
}
