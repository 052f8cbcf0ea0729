/*
 * While DirectorRecorder.freeCamera() is on, cancels class_743.method_3129 and resets the
 * inherited input fields instead. field_55868 becomes class_241.field_1340 and field_54155 a
 * class_10185 built with seven false flags, so values left from the previous call are not reused.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorRecorder;

import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** While the free camera is active the player's body gets no movement input. */
@Mixin(class_743.class)
public abstract class RecorderInputMixin extends class_744 {
    @Inject(method = "method_3129", at = @At("HEAD"), cancellable = true)
    private void whiteout$holdBody(CallbackInfo ci) {
        if (!DirectorRecorder.freeCamera()) return;
        field_55868 = class_241.field_1340;
        field_54155 = new class_10185(false, false, false, false, false, false, false);
        ci.cancel();
    }
}
