/*
 * Tightens the fog distances set by applyFog, running at TAIL so its setShaderFogStart and
 * setShaderFogEnd calls override the target's own. It acts only when WhiteoutClient.active is set
 * or DirectorPlayer has a visual override. It also needs one class_4596 fog type, one camera
 * submersion type, and a client player with neither of two status effects. Fog amount and
 * visibility are WhiteoutClient values passed through DirectorPlayer.
 */
package dev.whiteout.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.whiteout.client.WhiteoutClient;
import dev.whiteout.client.director.DirectorPlayer;

import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_758.class)
public class FogMixin {
    @Inject(method = "applyFog", at = @At("TAIL"))
    private static void whiteout$fog(class_4184 camera, class_758.class_4596 type,
                                    float viewDistance, boolean thickFog,
                                    float tickDelta, CallbackInfo ci) {
        var c = class_310.method_1551();
        boolean directorFog = DirectorPlayer.hasVisualOverride();
        if ((WhiteoutClient.active == null && !directorFog)
                || type != class_758.class_4596.field_20946
                || camera.method_19334() != class_5636.field_27888
                || c.field_1724 == null || c.field_1724.method_6059(class_1294.field_5919)
                || c.field_1724.method_6059(class_1294.field_38092)) return;
        float fog = DirectorPlayer.effectiveFog(
                WhiteoutClient.fogAmount, tickDelta);
        float visibility = DirectorPlayer.effectiveVisibility(
                WhiteoutClient.viewDistance, tickDelta);
        // Fog ends just past the effective visibility; thicker fog pulls the
        // start closer.
        float end = Math.min(viewDistance, visibility + 5f);
        RenderSystem.setShaderFogStart(
                end - Math.min(5f, end * 0.45f) * (0.35f + 0.65f * fog));
        RenderSystem.setShaderFogEnd(end);
    }
}
