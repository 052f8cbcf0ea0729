// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Key input: key code, scan code, modifiers. */
public record class_11908(int comp_4795, int comp_4796, int comp_4797) { }
