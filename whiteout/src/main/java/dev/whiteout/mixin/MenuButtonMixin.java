/*
 * Replaces the drawing of class_4264 widgets that are also class_4185 with WinterMenus.button
 * while WinterMenus.themed() is true.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.WinterMenus;

import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Кнопки рисуются в зимнем стиле, когда меню темизированы. */
@Mixin(class_4264.class)
public abstract class MenuButtonMixin {
    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void whiteout$button(class_332 g, int mx, int my, float dt, CallbackInfo ci) {
        var self = (class_4264) (Object) this;
        // Other class_4264 subtypes, and all buttons when menus are not themed, fall through to
        // the vanilla method_48579.
        if (WinterMenus.themed() && self instanceof class_4185) {
            WinterMenus.button(self, g);
            ci.cancel();
        }
    }
}
