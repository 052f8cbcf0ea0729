// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Turns a mob's head toward a point on the next tick. */
public class class_1333 {
    private final class_1308 mob;
    private class_243 target;

    public class_1333(class_1308 mob) { this.mob = mob; }
    public void method_6230(double x, double y, double z, float maxYaw, float maxPitch) { target = new class_243(x, y, z); }
    public void method_6231() {
        if (target == null) return;
        class_243 d = target.method_1020(mob.method_33571());
        mob.method_5847((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)));
        mob.method_36457((float) -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350))));
        target = null;
    }
}
