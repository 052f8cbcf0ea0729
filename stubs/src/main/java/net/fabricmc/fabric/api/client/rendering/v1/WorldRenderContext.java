// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** What world render callbacks get: the camera, the transform stack and the vertex consumers. */
public interface WorldRenderContext {
    class_4184 camera();
    class_4587 matrixStack();
    class_4597 consumers();
}
