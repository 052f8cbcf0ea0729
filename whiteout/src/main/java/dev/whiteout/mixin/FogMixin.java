/*
 * Tightens the fog distances passed to method_71110 inside method_3211 while a zone is active or
 * the Director overrides visuals. It returns early when WinterEffect.works() is true, when there
 * is no player, when the camera reports anything other than class_5636.field_27888, or when the
 * player has either of two status effects.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.WhiteoutClient;
import dev.whiteout.client.WinterEffect;
import dev.whiteout.client.director.DirectorPlayer;

import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/** Сужает туман до зимней видимости, пока активна зона или режиссёрская сцена. */
@Mixin(class_758.class)
public class FogMixin {
    @ModifyArgs(method = "method_3211",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_758;method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V"))
    private void whiteout$fog(Args args) {
        var client = class_310.method_1551();
        if (WhiteoutClient.active == null && !DirectorPlayer.hasVisualOverride()) return;
        if (WinterEffect.works() || client.field_1724 == null) return;
        if (client.field_1773.method_19418().method_19334() != class_5636.field_27888) return;
        if (client.field_1724.method_6059(class_1294.field_5919) || client.field_1724.method_6059(class_1294.field_38092)) return;
        float fog = DirectorPlayer.effectiveFog(WhiteoutClient.fogAmount, 1);
            // Argument 6 is only read, and it caps end at the effective visibility. Argument 3 is
            // capped at end*(0.75-0.70*fog) and argument 4 at end, so vanilla values are never
            // raised. For example, end 100 and fog 0.5 cap argument 3 at 40.
            float end = Math.min(((Float) args.get(6)).floatValue(), DirectorPlayer.effectiveVisibility(WhiteoutClient.viewDistance, 1));
            args.set(3, Math.min(((Float) args.get(3)).floatValue(), end * (0.75f - 0.70f * fog)));
            args.set(4, Math.min(((Float) args.get(4)).floatValue(), end));
    }
}
