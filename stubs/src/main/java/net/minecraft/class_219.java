// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A loot condition that passes with the given chance. */
public record class_219(float chance) {
    public static class_219 method_932(float chance) { return new class_219(chance); }
}
