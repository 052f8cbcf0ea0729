// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Logo drawer of the title screen. */
public class class_8020 {
    public void method_48209(class_332 context, int screenWidth, float alpha) {
        context.method_25300(class_310.method_1551().field_1772, "MINECRAFT", screenWidth / 2, 30, 0xFFFFFFFF);
    }
}
