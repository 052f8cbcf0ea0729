/*
 * While DirectorRecorder.freeCamera() is true, handles changeLookDirection on the client's own
 * player. It passes dx and dy to DirectorRecorder.turn and cancels the call, so that entity's
 * rotation stays as it was. Other entities turn normally.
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
    @Inject(method = "changeLookDirection", at = @At("HEAD"), cancellable = true)
    private void whiteout$cameraLook(double dx, double dy, CallbackInfo ci) {
        if (DirectorRecorder.freeCamera()
                && (Object) this == class_310.method_1551().field_1724) {
            DirectorRecorder.turn(dx, dy); ci.cancel();
        }
    }
}
