// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Render tick counter. */
public class class_9779 {
    public float method_60637(boolean ignoreFreeze) { return 1.0F; }
}
