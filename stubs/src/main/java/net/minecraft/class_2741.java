// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Properties: the vanilla state properties the mod reads. */
public final class class_2741 {
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    public static final class_2746 field_16561 = class_2746.method_11825("hanging");
    public static final class_2746 field_12514 = class_2746.method_11825("persistent");
    public static final class_2746 field_12493 = class_2746.method_11825("signal_fire");
    public static final class_2753 field_12481 = new class_2753("facing");
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class, "x", "y", "z");
    public static final class_2758 field_12541 = class_2758.method_11867("distance", 1, 7);
    public static final class_2758 field_12536 = class_2758.method_11867("layers", 1, 8);

    private class_2741() { }
}
