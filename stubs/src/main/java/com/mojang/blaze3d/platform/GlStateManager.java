// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class GlStateManager {
    public static void _activeTexture(int unit) { if (RenderSystem.hostGl()) GL13.glActiveTexture(unit); }
    public static void _bindTexture(int id) { if (RenderSystem.hostGl()) GL11.glBindTexture(GL11.GL_TEXTURE_2D, id); }
    public static void _deleteTexture(int id) { if (RenderSystem.hostGl()) GL11.glDeleteTextures(id); }

    private GlStateManager() {
    }
}
