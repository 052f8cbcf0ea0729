/*
 * Post-processes the float returned by class_757.method_3196. Outside playback it hands the value
 * to DirectorRecorder.capture. During playback it replaces the value with
 * DirectorPlayer.currentFov.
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
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void whiteout$directorFov(class_4184 camera, float tickDelta, boolean changingFov,
                                      CallbackInfoReturnable<Float> cir) {
        if (!DirectorPlayer.playing()) {
            // Capture and replacement both happen only when changingFov is true. Calls with it
            // false keep the vanilla value and are not recorded.
            if (changingFov) DirectorRecorder.capture(camera, tickDelta, cir.getReturnValue());
            return;
        }
        if (!changingFov) return;
        cir.setReturnValue(DirectorPlayer.currentFov(tickDelta));
    }
}
