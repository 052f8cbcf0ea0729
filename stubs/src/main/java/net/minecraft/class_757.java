// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import mirsario.cameraoverhaul.CameraSystem;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * The game renderer: places the camera, works out FOV, bob and fog, then renders the world.
 * The client calls {@link #hostRenderWorld} once per frame.
 */
public class class_757 {
    private final class_4184 camera = new class_4184();
    private final class_758 fog = new class_758();
    private final class_761 worldRenderer = new class_761();
    /** Camera Overhaul (a stand-in mod on the class path) changes the camera each frame. */
    private final CameraSystem cameraOverhaul = new CameraSystem();
    public int hostViewDistance = 12;
    public float hostFov = 70f;
    public boolean hostBobbing = true;
    private class_243 lastFocus;
    private float walked, stride;
    /** Frame results kept for reading back: FOV used, hands drawn, frames rendered. */
    public float hostLastFov;
    public int hostHandFrames, hostFrames;
    public Matrix4f hostProjection = new Matrix4f();

    public class_4184 method_19418() { return camera; }
    public class_761 hostWorldRenderer() { return worldRenderer; }
    public class_758 hostFogRenderer() { return fog; }

    /** One frame of the world. The whole method (with its GL-only end hooks) runs only in a real GL context. */
    public void hostRenderWorld(class_9779 ticks) {
        if (RenderSystem.hostGl()) method_3188(ticks);
        else renderWorld(ticks);
    }

    public void method_3188(class_9779 ticks) { renderWorld(ticks); }

    private void renderWorld(class_9779 ticks) {
        class_310 client = class_310.method_1551();
        class_1297 focus = client.method_1560() != null ? client.method_1560() : client.field_1724;
        if (client.field_1687 == null || focus == null) return;
        float delta = ticks.method_60637(true);
        class_5498 perspective = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, focus, !perspective.method_31034(), perspective == class_5498.field_26666, delta);
        cameraOverhaul.modifyCameraTransform(camera);
        class_243 at = focus.method_33571();
        if (lastFocus != null) {
            double dx = at.field_1352 - lastFocus.field_1352, dz = at.field_1350 - lastFocus.field_1350;
            float step = (float) Math.sqrt(dx * dx + dz * dz);
            walked += step;
            stride += (Math.min(step, 1f) - stride) * 0.4f;
        }
        lastFocus = at;
        float fov = method_3196(camera, delta, true);
        hostLastFov = fov;
        class_4587 matrices = new class_4587();
        method_3186(matrices, delta);
        hostProjection = new Matrix4f().perspective((float) Math.toRadians(fov), 16f / 9f, 0.05f, hostViewDistance * 64f);
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.method_23767()).conjugate());
        Matrix4f position = new Matrix4f(matrices.hostPosition()).mul(view);
        Vector4f color = fog.method_3211(camera, hostViewDistance, ticks, 0f, client.field_1687);
        if (RenderSystem.hostGl()) client.method_1522().hostClear(color);
        worldRenderer.method_22710(class_9922.HOST, ticks, false, camera, position, view, hostProjection, fog.hostFog(), color, true);
        method_3172(delta, false, position);
        hostFrames++;
    }

    private float method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        float fov = changingFov ? hostFov : 70f;
        if (camera.method_19334() == class_5636.field_27886 || camera.method_19334() == class_5636.field_27885) fov *= 6f / 7f;
        return fov;
    }

    /** View bob from the distance the followed entity walked. */
    private void method_3186(class_4587 matrices, float tickDelta) {
        if (!hostBobbing || stride <= 0) return;
        float phase = walked * (float) Math.PI;
        matrices.method_46416((float) Math.sin(phase) * stride * 0.5f, -Math.abs((float) Math.cos(phase) * stride), 0);
        matrices.method_22907(class_7833.field_40718.rotationDegrees((float) Math.sin(phase) * stride * 3));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(Math.abs((float) Math.cos(phase - 0.2f) * stride) * 5));
    }

    /** The hands are drawn in first person only. */
    private void method_3172(float tickDelta, boolean sleeping, Matrix4f position) {
        if (!camera.hostThirdPerson() && !sleeping) hostHandFrames++;
    }
}
