// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** LeavesBlock. */
public class class_2397 extends class_2248 {
    public class_2397(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(class_2741.field_12541, 7).method_11657(class_2741.field_12514, false).method_11657(class_2741.field_12508, false));
    }

    @Override protected MapCodec<? extends class_2397> method_53969() { return method_54094(class_2397::new); }
    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12541, class_2741.field_12514, class_2741.field_12508); }
}
