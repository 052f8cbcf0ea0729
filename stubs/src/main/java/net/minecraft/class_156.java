// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public final class class_156 {
    public static long method_658() { return System.nanoTime() / 1_000_000L; }

    private class_156() {
    }
}
