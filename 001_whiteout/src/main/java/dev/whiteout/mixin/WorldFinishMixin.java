package dev.whiteout.mixin;

import dev.whiteout.client.WinterEffect;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets WinterEffect finish after this render method completes.
 */
@Mixin(class_757.class)
public abstract class WorldFinishMixin {
    /**
     * RETURN injects before each normal return, so finish does not run if the method throws.
     */
    @Inject(method = "method_3188", at = @At("RETURN"))
    private void whiteout$finish(CallbackInfo ci) {
        WinterEffect.finish();
    }
}
