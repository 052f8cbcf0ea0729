// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The camera: placed each frame from the entity it follows. */
public class class_4184 {
    private class_1937 area;
    private class_1297 focused;
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw, pitch, roll;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forward = new Vector3f(0, 0, 1);
    private boolean thirdPerson;
    private class_5636 submersion = class_5636.field_27888;

    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.area = area;
        this.focused = focusedEntity;
        this.thirdPerson = thirdPerson;
        method_19325(focusedEntity.method_36454() + (inverseView ? 180 : 0), inverseView ? -focusedEntity.method_36455() : focusedEntity.method_36455());
        class_243 eye = focusedEntity.method_33571();
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        // Third person steps back 4 blocks along the view direction.
        if (thirdPerson) method_19327(pos.field_1352 - forward.x * 4, pos.field_1351 - forward.y * 4, pos.field_1350 - forward.z * 4);
    }

    protected void method_19327(double x, double y, double z) { pos = new class_243(x, y, z); }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        roll = 0;
        rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180), -pitch * (float) (Math.PI / 180), 0);
        rotation.transform(0, 0, -1, forward);
    }

    /** Host: a roll around the view axis in degrees, as a camera mod sets it; a new rotation clears it. */
    public void hostRoll(float degrees) {
        roll = degrees;
        rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180), -pitch * (float) (Math.PI / 180), degrees * (float) (Math.PI / 180));
    }
    public float hostRoll() { return roll; }

    public class_243 method_19326() { return pos; }
    public class_243 method_71156() { return pos; }
    public float method_19330() { return yaw; }
    public float method_19329() { return pitch; }
    public Quaternionf method_23767() { return rotation; }
    public Vector3f method_19335() { return forward; }
    public class_5636 method_19334() { return submersion; }
    public class_1297 hostFocused() { return focused; }
    public boolean hostThirdPerson() { return thirdPerson; }
}
