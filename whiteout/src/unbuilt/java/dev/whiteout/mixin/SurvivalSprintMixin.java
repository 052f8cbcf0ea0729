/*
 * Refuses requests to start sprinting for the client's own player while
 * SurvivalState.blockSprint() is true. Calls that stop sprinting, and calls on any other entity,
 * run normally.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.SurvivalState;

import net.minecraft.class_1309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public class SurvivalSprintMixin {
    @Inject(method = "setSprinting", at = @At("HEAD"), cancellable = true)
    private void whiteout$exhausted(boolean sprinting, CallbackInfo ci) {
        if (sprinting && (Object) this == class_310.method_1551().field_1724
                && SurvivalState.blockSprint()) ci.cancel();
    }
}
