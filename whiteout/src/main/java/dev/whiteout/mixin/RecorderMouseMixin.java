/*
 * During free-camera recording, sends method_5872 look deltas to DirectorRecorder.turn and cancels
 * the original.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorRecorder;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class RecorderMouseMixin {
    @Inject(method = "method_5872", at = @At("HEAD"), cancellable = true)
    private void whiteout$cameraLook(double dx, double dy, CallbackInfo ci) {
        // Only the client's own field_1724 player is diverted. Other class_1297 instances, and all
        // calls outside free camera, run the original code.
        if (!DirectorRecorder.freeCamera() || (Object) this != class_310.method_1551().field_1724) return;
        DirectorRecorder.turn(dx, dy);
        ci.cancel();
    }
}
