/*
 * Replaces the drawing of the class_442 screen with WinterMenus. The "init" hook clears two
 * shadowed fields after the target's own init has run. The "renderPanoramaBackground" hook draws
 * WinterMenus.background with field_22789 and field_22790, then cancels the original. The "render"
 * redirect swaps the LogoDrawer draw call for WinterMenus.title.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.WinterMenus;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_8020;
import net.minecraft.class_8519;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_442.class)
public abstract class TitleMenuMixin extends class_437 {
    @Shadow private boolean field_18222;
    @Shadow private class_8519 field_2586;

    /**
     * Present so the class compiles against the class_437 superclass constructor.
     */
    protected TitleMenuMixin(class_2561 text) { super(text); }

    @Inject(method = "init", at = @At("TAIL"))
    private void whiteout$init(CallbackInfo ci) {
        // Runs at TAIL, so these values overwrite whatever the target's init assigned to the two
        // fields.
        field_18222 = false;
        field_2586 = null;
    }

    @Inject(method = "renderPanoramaBackground", at = @At("HEAD"), cancellable = true)
    private void whiteout$background(class_332 g, float delta, CallbackInfo ci) {
        WinterMenus.background(g, field_22789, field_22790, false);
        // Cancelling skips the target's own background drawing, so only the WinterMenus one
        // appears.
        ci.cancel();
    }

    @Redirect(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/LogoDrawer;draw(Lnet/minecraft/client/gui/DrawContext;IF)V"))
    private void whiteout$title(class_8020 logo, class_332 g, int width, float alpha) {
        // The alpha argument is dropped, so the title is drawn the same whatever alpha the caller
        // passes.
        WinterMenus.title(g, width);
    }
}
