/*
 * While ZoneAudio reports zone music, cancels class_1142.method_18669 at its start. If field_5574
 * holds a sound, method_4859 is called first. Without zone music the method runs unchanged.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.ZoneAudio;

import net.minecraft.class_1113;
import net.minecraft.class_1142;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Пока у зоны есть своя музыка, ванильная музыка останавливается и не запускается. */
@Mixin(class_1142.class)
public abstract class MusicMixin {
    @Shadow private class_1113 field_5574;
    @Shadow public abstract void method_4859();

    @Inject(method = "method_18669", at = @At("HEAD"), cancellable = true)
    private void whiteout$music(CallbackInfo ci) {
        if (!ZoneAudio.hasZoneMusic()) return;
        // The null check skips method_4859 when field_5574 is empty; the cancel happens either
        // way.
        if (field_5574 != null) method_4859();
        ci.cancel();
    }
}
