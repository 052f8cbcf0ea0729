// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Where a model part sits (pivot) and how it is turned (radians). */
public record class_5603(float x, float y, float z, float pitch, float yaw, float roll) {
    public static final class_5603 field_27701 = new class_5603(0, 0, 0, 0, 0, 0);
}
