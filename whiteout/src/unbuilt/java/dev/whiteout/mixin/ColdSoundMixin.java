/*
 * Scales each sound's final volume at the RETURN of getAdjustedVolume, after the original
 * computation has produced its value. The factor is SurvivalState.hearing(). Two class_3419
 * categories and any sound whose path is "breath" are left untouched. Category field_15252 and a
 * fixed set of "whiteout" paths are also multiplied by HorrorEffects.windFactor().
 */
package dev.whiteout.mixin;

import dev.whiteout.client.HorrorEffects;
import dev.whiteout.client.SurvivalState;

import java.util.Set;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1140.class)
public class ColdSoundMixin {
    @Inject(method = "getAdjustedVolume(Lnet/minecraft/client/sound/SoundInstance;)F",
            at = @At("RETURN"), cancellable = true)
    private void whiteout$cold(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        if (sound.method_4774() == class_3419.field_15253
                || sound.method_4774() == class_3419.field_15250
                || sound.method_4775().method_12832().equals("breath")) return;
        float factor = SurvivalState.hearing();
        // && binds tighter than ||, so the path set is consulted only for the "whiteout"
        // namespace, while field_15252 matches on category alone.
        if (sound.method_4774() == class_3419.field_15252
                || sound.method_4775().method_12836().equals("whiteout")
                && Set.of("owl", "wolf_howl", "forest_creak", "house_creak",
                "window_rattle", "roof_knock", "distant_creak")
                .contains(sound.method_4775().method_12832())) {
            factor *= HorrorEffects.windFactor();
        }
        // Example: hearing 0.5 and windFactor 0.4 turn a returned 0.8 into 0.8 × 0.5 × 0.4 = 0.16.
        cir.setReturnValue(cir.getReturnValue() * factor);
    }
}
