// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** SoundCategory. */
public enum class_3419 {
    field_15250("master"), field_15253("music"), field_15252("record"), field_15245("blocks"), field_15256("ambient"), field_15248("player");

    private final String name;

    class_3419(String name) { this.name = name; }
    public String method_14840() { return name; }
}
