// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** BlockSoundGroup. */
public final class class_2498 {
    public static final class_2498 field_11547 = new class_2498("wood");
    public static final class_2498 field_11533 = new class_2498("metal");
    private final String name;

    private class_2498(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
