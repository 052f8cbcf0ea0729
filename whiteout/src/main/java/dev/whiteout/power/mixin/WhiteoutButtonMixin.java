/*
 * Replaces class_4264 rendering for class_4185 buttons while the open screen's class name starts
 * with dev.whiteout., handing drawing to WhiteoutTheme.button.
 */
package dev.whiteout.power.mixin;

import dev.whiteout.power.WhiteoutTheme;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4264.class)
public abstract class WhiteoutButtonMixin {
    /** Buttons on Whiteout screens are drawn with the shared winter theme. */
    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void whiteout$winterButtons(class_332 gfx, int mouseX, int mouseY,
                                        float partialTick, CallbackInfo ci) {
        // Other class_4264 subclasses keep their normal rendering.
        if (!((Object) this instanceof class_4185 button)) return;
        class_437 screen = class_310.method_1551().field_1755;
        // A null screen, or one from any other package, leaves rendering untouched.
        if (screen == null
                || !screen.getClass().getName().startsWith("dev.whiteout.")) return;
        WhiteoutTheme.button(gfx, button);
        // Cancelling at HEAD skips the original renderWidget body, so the button is not drawn
        // twice.
        ci.cancel();
    }
}
