/*
 * Scales the float returned by class_1140.method_4853 for each class_1113 sound by
 * SurvivalState.hearing(), and for some sounds also by HorrorEffects.windFactor().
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

/** Громкость звуков умножается на слышимость; часть звуков ещё и на силу ветра. */
@Mixin(class_1140.class)
public class ColdSoundMixin {
    @Inject(method = "method_4853", at = @At("RETURN"), cancellable = true)
    private void whiteout$cold(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        // Sounds in the two listed categories, and any sound whose path is breath in any
        // namespace, keep their volume.
        if (sound.method_4774() == class_3419.field_15253 || sound.method_4774() == class_3419.field_15250 || sound.method_4775().method_12832().equals("breath")) return;
        var factor = SurvivalState.hearing();
        // && binds tighter than ||, so every field_15252 sound gets the wind factor, and so do
        // whiteout sounds in the named set. For example, hearing 0.5 and wind 0.4 give 0.2 of the
        // original.
        if (sound.method_4774() == class_3419.field_15252 || sound.method_4775().method_12836().equals("whiteout") && Set.of("owl", "wolf_howl", "forest_creak", "house_creak", "window_rattle", "roof_knock", "distant_creak").contains(sound.method_4775().method_12832())) factor *= HorrorEffects.windFactor();
        cir.setReturnValue(cir.getReturnValue() * factor);
    }
}
