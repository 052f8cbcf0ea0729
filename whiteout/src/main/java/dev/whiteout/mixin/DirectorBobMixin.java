package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorPlayer;
import dev.whiteout.client.director.DirectorRecorder;

import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vanilla hands and view bob are skipped while recording with the free camera or playing a
 * Director take. During playback the recorded head bob is applied only when the scene requests it.
 */
@Mixin(class_757.class)
public abstract class DirectorBobMixin {
    /**
     * Cancelled at HEAD, so nothing of this method runs during free camera or playback.
     */
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void whiteout$detachedHands(CallbackInfo ci) {
        if (DirectorRecorder.freeCamera() || DirectorPlayer.playing()) ci.cancel();
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void whiteout$recordedBob(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        // Free camera gets no bob at all, neither recorded nor vanilla.
        if (DirectorRecorder.freeCamera()) { ci.cancel(); return; }
        if (!DirectorPlayer.playing()) return;
        var sample = DirectorPlayer.renderSample(tickDelta);
        // With no sample, or recordHeadBob off, nothing is applied, yet vanilla bob is still
        // cancelled below.
        if (sample != null && DirectorPlayer.scene().recordHeadBob) {
            // The order is translate, then roll, then pitch; reordering changes the resulting
            // transform.
            matrices.method_46416(sample.bobX(), sample.bobY(), 0);
            matrices.method_22907(class_7833.field_40718.rotationDegrees(sample.bobRoll()));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(sample.bobPitch()));
        }
        // Always cancelled during playback, so vanilla bob never stacks on the recorded bob.
        ci.cancel();
    }
}
