/*
 * After class_4184.method_19321 finishes, replaces the position and yaw/pitch it set with Director
 * values. A DirectorRecorder view takes precedence. Otherwise, during playback, a DirectorPlayer
 * render sample is used, but only when the focused entity is the Director camera. When neither
 * applies, the vanilla result stands.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorPlayer;
import dev.whiteout.client.director.DirectorRecorder;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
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

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void whiteout$directorCamera(class_1937 area, class_1297 focusedEntity, boolean thirdPerson,
                                         boolean inverseView, float tickDelta, CallbackInfo ci) {
        // A null recorder view falls through to the playback check.
        var recorded = DirectorRecorder.view(tickDelta);
        if (recorded != null) {
            method_19327(recorded.pos().field_1352, recorded.pos().field_1351, recorded.pos().field_1350);
            method_19325(recorded.yaw(), recorded.pitch());
            return;
        }
        if (!DirectorPlayer.playing() || !DirectorPlayer.isDirectorCamera(focusedEntity)) return;
        var sample = DirectorPlayer.renderSample(tickDelta);
        // A null sample leaves the vanilla position and rotation untouched.
        if (sample == null) return;
        method_19327(sample.pos().field_1352, sample.pos().field_1351, sample.pos().field_1350);
        method_19325(sample.yaw(), sample.pitch());
    }
}
