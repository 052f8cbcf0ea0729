/*
 * Suspends the class_1142 tick while ZoneAudio reports zone music. If a sound is held in
 * field_5574, it first calls method_4859, then cancels the tick so nothing else in it runs.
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

@Mixin(class_1142.class)
public abstract class MusicMixin {
    @Shadow private class_1113 field_5574;
    @Shadow public abstract void method_4859();

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void whiteout$music(CallbackInfo ci) {
        if (ZoneAudio.hasZoneMusic()) {
            if (field_5574 != null) method_4859();
            ci.cancel();
        }
    }
}
