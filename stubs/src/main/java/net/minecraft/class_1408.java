// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Walks a mob in a straight line to its target; 0.2 blocks a tick at speed 1. */
public class class_1408 {
    private final class_1308 mob;
    private class_243 target;
    private double speed;
    private class_11 path;

    public class_1408(class_1308 mob) { this.mob = mob; }
    public boolean method_6337(double x, double y, double z, double speed) {
        target = new class_243(x, y, z);
        this.speed = speed;
        path = new class_11(true);
        return true;
    }
    public class_11 method_6345() { return path; }
    public void method_6340() { target = null; path = null; }
    public void method_6360() {
        if (target == null) return;
        class_243 pos = mob.method_19538(), d = target.method_1020(pos);
        double step = 0.2 * speed;
        if (d.method_1033() <= step) { mob.method_33574(target); method_6340(); return; }
        mob.method_33574(pos.method_1019(d.method_1029().method_1021(step)));
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        mob.method_36456(yaw);
    }
}
