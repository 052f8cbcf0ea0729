/*
 * Runs after each return of class_761.method_22710 and hands that call's position and projection
 * matrices to WinterEffect and ZoneBounds. It then draws WinterWorld with the camera into a
 * consumer set taken from class_310, and calls method_22993 on that set before returning.
 */
package dev.whiteout.mixin;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import dev.whiteout.client.WinterEffect;
import dev.whiteout.client.WinterWorld;
import dev.whiteout.client.ZoneBounds;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class WorldFrameMixin {
    /**
     * A RETURN injection runs this body after the target's own work, once per return point, with
     * the target's arguments passed in unchanged.
     */
    @Inject(method = "method_22710", at = @At("RETURN"))
    private void whiteout$world(class_9922 allocator,
                                class_9779 ticks,
                                boolean outline,
                                class_4184 camera,
                                Matrix4f position,
                                Matrix4f view,
                                Matrix4f projection,
                                GpuBufferSlice fog,
                                Vector4f color,
                                boolean sky,
                                CallbackInfo ci) {
        // The captures come before render, so WinterEffect and ZoneBounds already hold this call's
        // matrices when the world pass runs.
        WinterEffect.capture(projection);
        ZoneBounds.capture(position, projection);
        // A fresh class_4587 is made on every call and given the position matrix, so no transform
        // state carries over from one call to the next.
        class_4587 matrices = new class_4587();
        matrices.method_34425(position);
        class_4597.class_4598 consumers = class_310.method_1551().method_22940().method_23000();
        WinterWorld.render(matrices, camera, consumers);
        consumers.method_22993();
    }
}
