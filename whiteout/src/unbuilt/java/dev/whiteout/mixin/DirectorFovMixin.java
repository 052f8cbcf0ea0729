/*
 * Acts at the RETURN of getFov, and only when changingFov is true. During playback it replaces the
 * computed field of view with DirectorPlayer.currentFov(tickDelta). Otherwise it passes the
 * unchanged value to DirectorRecorder.capture along with the camera and tickDelta.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorPlayer;
import dev.whiteout.client.director.DirectorRecorder;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class DirectorFovMixin {
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void whiteout$directorFov(class_4184 camera, float tickDelta,
                                      boolean changingFov,
                                      CallbackInfoReturnable<Double> cir) {
        if (DirectorPlayer.playing() && changingFov) {
            cir.setReturnValue((double) DirectorPlayer.currentFov(tickDelta));
        } else if (changingFov) {
            // Capture receives the FOV the game itself computed, since this branch never alters
            // the return value.
            DirectorRecorder.capture(camera, tickDelta, cir.getReturnValue());
        }
    }
}
