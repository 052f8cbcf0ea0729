// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A particle drawn as a camera-facing sprite with size and colour. */
public abstract class class_3940 extends class_703 {
    protected class_1058 sprite;
    protected float field_17867 = 0.1f;
    protected float field_62633 = 1f, field_62634 = 1f, field_62635 = 1f, field_62636 = 1f;

    protected class_3940(class_638 world, double x, double y, double z, class_1058 sprite) {
        super(world, x, y, z);
        this.sprite = sprite;
    }

    protected void method_74307(class_1058 sprite) { this.sprite = sprite; }

    protected abstract class_11941 method_74255();

    /** How the sprite is blended. */
    public enum class_11941 { field_62641 }
}
