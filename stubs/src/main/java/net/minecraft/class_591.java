// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The player model; the head part is what worn gear follows. */
public class class_591 {
    public final class_630 field_3398;

    public class_591(class_630 root) { field_3398 = root.method_32086("head"); }
}
