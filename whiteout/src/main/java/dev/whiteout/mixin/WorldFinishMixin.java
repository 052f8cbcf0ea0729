package dev.whiteout.mixin;

import dev.whiteout.client.WinterEffect;
import dev.whiteout.client.forest.ForestTransition;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets WinterEffect finish, then the forest transition cover draw, after this render method
 * completes.
 */
@Mixin(class_757.class)
public abstract class WorldFinishMixin {
    /**
     * RETURN injects before each normal return, so finish does not run if the method throws.
     */
    @Inject(method = "method_3188", at = @At("RETURN"))
    private void whiteout$finish(CallbackInfo ci) {
        WinterEffect.finish();
        // The world was rendered in this frame, so the transition may capture or cover it.
        ForestTransition.frame(true);
    }
}
