// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A client particle: position, velocity, age; moves each tick and dies when old. */
public abstract class class_703 {
    protected final class_638 field_3851;
    protected double field_3874, field_3854, field_3871;
    protected double field_3852, field_3869, field_3850;
    protected final class_5819 field_3840 = class_5819.method_43047();
    protected int age, field_3847;
    protected float field_28786 = 0.98f, gravity;
    protected boolean field_3862 = true;
    private boolean dead;

    protected class_703(class_638 world, double x, double y, double z) {
        field_3851 = world;
        field_3874 = x; field_3854 = y; field_3871 = z;
        field_3847 = (int) (4.0f / (field_3840.method_43057() * 0.9f + 0.1f));
    }

    public void method_3070() {
        if (age++ >= field_3847) { method_3085(); return; }
        field_3869 -= 0.04 * gravity;
        field_3874 += field_3852; field_3854 += field_3869; field_3871 += field_3850;
        field_3852 *= field_28786; field_3869 *= field_28786; field_3850 *= field_28786;
    }

    public void method_3085() { dead = true; }

    public boolean method_3086() { return !dead; }

    public double[] hostPos() { return new double[] {field_3874, field_3854, field_3871}; }
}
