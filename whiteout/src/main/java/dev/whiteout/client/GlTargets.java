/*
 * Resolves Minecraft GPU textures and render targets to int handles through their OpenGL-specific
 * classes, throwing IllegalStateException whenever the object or the render device is of another
 * type.
 */
package dev.whiteout.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_276;

/** Narrow OpenGL resolver: turns already-created Minecraft targets into raw GL names. */
public final class GlTargets {
    private GlTargets() {}

    public static int texture(GpuTexture texture) {
        if (!(texture instanceof class_10868 gl)) {
            throw new IllegalStateException("Whiteout requires an OpenGL texture");
        }
        return gl.method_68427();
    }

    /**
     * The handle comes from the target's colour texture, combined with a value from the device
     * backend and a second value taken from the target; both casts must succeed first.
     */
    public static int framebuffer(class_276 target) {
        var color = target.method_30277();
        if (!(color instanceof class_10868 gl)
                || !(RenderSystem.getDevice() instanceof class_10865 backend)) {
            throw new IllegalStateException("Whiteout requires the OpenGL backend");
        }
        return gl.method_68426(backend.method_68401(), target.method_30278());
    }
}
