// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Fluid: here only water and empty, which do not flow. */
public class class_3611 {
    private final class_3610 still = new class_3610(this), flowing = new class_3610(this);

    public class_3610 method_15729(boolean falling) { return falling ? flowing : still; }
    public class_3610 method_15785() { return still; }
    public int method_15789(class_4538 world) { return 5; }
}
