// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The overlay texture: packed overlay coordinates. */
public class class_4608 {
    public static final int field_21444 = 10 << 16;
}
