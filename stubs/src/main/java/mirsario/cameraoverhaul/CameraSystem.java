// Stand-in for the Camera Overhaul mod, written from this mod's calls only; not the real Camera Overhaul.
package mirsario.cameraoverhaul;

import net.minecraft.class_243;
import net.minecraft.class_4184;

/** Rolls the camera a little as the entity it follows walks: a sway with the steps, a lean with sideways motion; it settles back when it stops. */
public class CameraSystem {
    private class_243 last;
    private double walked;
    private float roll;

    /** Called by the game renderer each frame, after the camera is placed. */
    public void modifyCameraTransform(class_4184 camera) {
        class_243 at = camera.hostFocused().method_19538();
        double dx = last == null ? 0 : at.field_1352 - last.field_1352, dz = last == null ? 0 : at.field_1350 - last.field_1350;
        last = at;
        double step = Math.hypot(dx, dz);
        // More than a block between frames is a teleport, not a step.
        if (step > 1) dx = dz = step = 0;
        walked += step;
        double yaw = Math.toRadians(camera.method_19330()), sideways = dx * Math.cos(yaw) + dz * Math.sin(yaw);
        roll += ((float) (sideways * 20 + Math.sin(walked * Math.PI) * step * 10) - roll) * 0.5f;
        camera.hostRoll(roll);
    }
}
