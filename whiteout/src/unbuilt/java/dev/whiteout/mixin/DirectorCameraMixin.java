/*
 * Overrides the camera's position and rotation at the TAIL of "update", after the normal placement
 * is computed, so the Director values are the ones left in place. A DirectorRecorder.view sample
 * takes precedence. Otherwise the playback sample for tickDelta is applied during DirectorPlayer
 * playback, but only when isDirectorCamera accepts the focused entity. Both samples go through the
 * shadowed method_19327 and method_19325.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorPlayer;
import dev.whiteout.client.director.DirectorRecorder;
import dev.whiteout.client.director.DirectorScene;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_4184.class, priority = 500)
public abstract class DirectorCameraMixin {
    @Shadow protected abstract void method_19327(double x, double y, double z);
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "update", at = @At("TAIL"))
    private void whiteout$directorCamera(class_1922 area, class_1297 focusedEntity,
                                         boolean thirdPerson, boolean inverseView,
                                         float tickDelta, CallbackInfo ci) {
        DirectorScene.CameraSample recorded =
                DirectorRecorder.view(tickDelta);
        if (recorded != null) {
            // The pos components field_1352, field_1351 and field_1350 fill the x, y, z parameters
            // of method_19327 in that order.
            method_19327(recorded.pos().field_1352, recorded.pos().field_1351, recorded.pos().field_1350);
            method_19325(recorded.yaw(), recorded.pitch());
            // Returning here keeps a playback sample from replacing the recorder's view in the
            // same frame.
            return;
        }
        if (!DirectorPlayer.playing()
                || !DirectorPlayer.isDirectorCamera(focusedEntity)) return;
        DirectorScene.CameraSample sample = DirectorPlayer.renderSample(tickDelta);
        // A null sample leaves the camera where update put it.
        if (sample == null) return;
        method_19327(sample.pos().field_1352, sample.pos().field_1351, sample.pos().field_1350);
        method_19325(sample.yaw(), sample.pitch());
    }
}
