/*
 * Adjusts first-person hand and view-bob rendering for the Director tools. Both hooks cancel the
 * target while DirectorRecorder reports a free camera. During DirectorPlayer playback the hand is
 * hidden and the live bob gives way to bob values from the current playback sample. This reads the
 * same static DirectorRecorder and DirectorPlayer state as the camera and FOV mixins.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorPlayer;
import dev.whiteout.client.director.DirectorRecorder;
import dev.whiteout.client.director.DirectorScene;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class DirectorBobMixin {

    // No first-person hand while the free camera or playback is active.
    @Inject(method = "renderHand", at = @At("HEAD"), cancellable = true)
    private void whiteout$detachedHands(class_4184 camera, float delta, Matrix4f matrix,
                                        CallbackInfo ci) {
        if (DirectorRecorder.freeCamera() || DirectorPlayer.playing()) ci.cancel();
    }

    // No view bob in free camera; during playback the recorded bob replaces
    // the live one.
    @Inject(method = "bobView", at = @At("HEAD"), cancellable = true)
    private void whiteout$recordedBob(class_4587 matrices, float delta,
                                      CallbackInfo ci) {
        if (DirectorRecorder.freeCamera()) { ci.cancel(); return; }
        if (!DirectorPlayer.playing()) return;

        // A null sample, or a scene with recordHeadBob off, leaves the matrices untouched, which
        // means no bob at all that frame.
        DirectorScene.CameraSample s = DirectorPlayer.renderSample(delta);
        if (s != null && DirectorPlayer.scene().recordHeadBob) {
            // Translation comes before roll about field_40718, then pitch about field_40714;
            // matrix operations compose, so reordering them changes the result.
            matrices.method_46416(s.bobX(), s.bobY(), 0);
            matrices.method_22907(class_7833.field_40718.rotationDegrees(s.bobRoll()));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(s.bobPitch()));
        }
        // Cancelled even when nothing was applied, so the live bob never runs during playback.
        ci.cancel();
    }
}
