// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** What the player renderer knows about a player for one frame. */
public class class_10055 {
    public int field_53528;
}
