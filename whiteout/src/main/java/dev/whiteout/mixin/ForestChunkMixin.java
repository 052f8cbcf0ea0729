/*
 * Lets ForestWarmup supply prepared sections so that class_2818.method_12224 skips reading them
 * from the buffer. Right after method_38289 runs, reuse decides whether this chunk is prepared,
 * and the answer is stored in a per-instance flag. Each later method_12258 call on a section is
 * then either passed through or dropped, depending on that flag.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.forest.ForestWarmup;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_2540;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_6603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Пропускает чтение секций из буфера, если чанк уже подготовлен заранее. */
@Mixin(class_2818.class)
public abstract class ForestChunkMixin {
    /**
     * Overwritten on every method_12224 call at the method_38289 point, so the decision applies to
     * the current load.
     */
    @Unique private boolean whiteout$preparedSections;

    @Inject(method = "method_12224", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2818;method_38289()V", shift = At.Shift.AFTER))
    private void whiteout$prepared(class_2540 buf, Map<?, ?> heightmap, Consumer<class_6603.class_6605> entities, CallbackInfo ci) {
        whiteout$preparedSections = ForestWarmup.reuse((class_2818) (Object) this, buf);
    }

    @Redirect(method = "method_12224", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2826;method_12258(Lnet/minecraft/class_2540;)V"))
    private void whiteout$readSections(class_2826 section, class_2540 buf) {
        if (!whiteout$preparedSections) section.method_12258(buf);
    }
}
