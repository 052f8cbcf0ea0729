// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ShovelItem. */
public class class_1821 extends class_1792 {
    public class_1821(class_1792.class_1793 settings) { super(settings); }
}
