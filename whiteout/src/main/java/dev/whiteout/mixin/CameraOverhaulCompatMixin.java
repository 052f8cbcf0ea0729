/*
 * Cancels Camera Overhaul's CameraSystem.modifyCameraTransform at its start whenever
 * DirectorPlayer asks to suppress external camera effects.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Camera Overhaul's camera transform is skipped while the Director suppresses external camera effects. */
@Pseudo
@Mixin(targets = "mirsario/cameraoverhaul/CameraSystem", remap = false, priority = 500)
public abstract class CameraOverhaulCompatMixin {
    @Inject(method = "modifyCameraTransform", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void whiteout$disableDuringDirector(CallbackInfo ci) {
        if (DirectorPlayer.suppressExternalCameraEffects()) ci.cancel();
    }
}
