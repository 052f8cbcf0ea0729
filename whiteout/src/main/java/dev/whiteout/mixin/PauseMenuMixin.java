/*
 * Extends the class_433 screen only when field_19319 is true. After method_25426 it hides certain
 * text widgets and adds a button that opens ObjectivesScreen. Its method_25420 draws
 * WinterMenus.background instead of running the original. With the flag false, both injections
 * return at once and the screen is left untouched.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.ObjectivesScreen;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.client.WinterMenus;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_7842;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** В меню паузы добавляется кнопка целей и зимний фон. */
@Mixin(class_433.class)
public abstract class PauseMenuMixin extends class_437 {
    @Shadow @Final private boolean field_19319;

    protected PauseMenuMixin(class_2561 text) { super(text); }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void whiteout$init(CallbackInfo ci) {
        if (!field_19319) return;
        for (class_364 child : method_25396()) {
            // Only class_7842 children whose text equals field_22785 are hidden, by clearing
            // field_22764. They stay in the children list.
            if (child instanceof class_7842 text && text.method_25369().equals(field_22785)) text.field_22764 = false;
        }
        // The button is 86 by 20 at y 8 and x field_22789 - 94, which ends 8 units before
        // field_22789; a value of 854 puts it at x 760.
        method_37063(class_4185.method_46430(UiLanguage.text("Цели"), b -> field_22787.method_1507(new ObjectivesScreen(this)))
                .method_46434(field_22789 - 94, 8, 86, 20).method_46431());
    }

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void whiteout$background(class_332 g, int mx, int my, float dt, CallbackInfo ci) {
        if (!field_19319) return;
        WinterMenus.background(g, field_22789, field_22790, true);
        ci.cancel();
    }
}
