// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_11515;
import net.minecraft.class_2248;

/** Keeps the terrain layer each block is drawn in (null: the solid default). */
public final class BlockRenderLayerMap {
    private static final Map<class_2248, class_11515> LAYERS = new HashMap<>();

    public static void putBlock(class_2248 block, class_11515 layer) { LAYERS.put(block, layer); }

    public static void putBlocks(class_11515 layer, class_2248... blocks) { for (class_2248 block : blocks) LAYERS.put(block, layer); }

    public static class_11515 hostLayer(class_2248 block) { return LAYERS.get(block); }

    private BlockRenderLayerMap() {
    }
}
