// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ErrorReporter. */
public interface class_8942 {
    class_8942 field_60348 = new class_8942() { };
}
