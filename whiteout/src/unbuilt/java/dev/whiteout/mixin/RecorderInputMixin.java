/*
 * While DirectorRecorder reports a free camera, cancels the class_743 tick. Before cancelling, it
 * zeroes the two float fields and clears the six boolean fields on its class_744 view. Clearing at
 * HEAD keeps values from an earlier tick from lingering while the tick is skipped.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.director.DirectorRecorder;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public abstract class RecorderInputMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void whiteout$holdBody(boolean slow, float factor, CallbackInfo ci) {
        if (!DirectorRecorder.freeCamera()) return;
        class_744 input = (class_744) (Object) this;
        input.field_3905 = 0; input.field_3907 = 0;
        input.field_3910 = input.field_3909 = input.field_3908 =
                input.field_3906 = input.field_3904 = input.field_3903 = false;
        ci.cancel();
    }
}
