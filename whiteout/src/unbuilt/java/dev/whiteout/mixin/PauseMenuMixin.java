/*
 * Changes the class_433 screen only when its shadowed field_19319 flag is true. After init it
 * hides any class_7842 child whose text equals field_22785. It then adds a UiLanguage-labelled
 * button that opens ObjectivesScreen with this screen as its argument. The background hook draws
 * WinterMenus.background with true and cancels the default; when the flag is false, both hooks
 * leave the screen alone.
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

@Mixin(class_433.class)
public abstract class PauseMenuMixin extends class_437 {
    @Shadow @Final private boolean field_19319;

    protected PauseMenuMixin(class_2561 text) { super(text); }

    @Inject(method = "init", at = @At("TAIL"))
    private void whiteout$init(CallbackInfo ci) {
        if (!field_19319) return;
        for (class_364 child : method_25396()) {
            if (child instanceof class_7842 t && t.method_25369().equals(field_22785)) {
                // Setting field_22764 false rather than removing the child leaves it in the
                // children list.
                t.field_22764 = false;
            }
        }
        // An x of field_22789 − 94 with width 86 leaves an 8-unit gap before field_22789, matching
        // the y of 8.
        method_37063(class_4185.method_46430(
                UiLanguage.text("Цели"),
                b -> field_22787.method_1507(new ObjectivesScreen(this)))
                .method_46434(field_22789 - 94, 8, 86, 20).method_46431());
    }

    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void whiteout$background(class_332 g, int mx, int my, float dt, CallbackInfo ci) {
        if (field_19319) {
            WinterMenus.background(g, field_22789, field_22790, true);
            ci.cancel();
        }
    }
}
