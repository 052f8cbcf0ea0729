// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public class class_1656 {
    public boolean field_7479;
}
