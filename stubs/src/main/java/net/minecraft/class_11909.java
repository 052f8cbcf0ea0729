// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Mouse click: x, y and the button. */
public record class_11909(double comp_4798, double comp_4799, int hostButton) {
    public int method_74245() { return hostButton; }
}
