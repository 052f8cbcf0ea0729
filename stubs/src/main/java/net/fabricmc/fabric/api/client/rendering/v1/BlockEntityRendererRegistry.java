// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;

/** Keeps the block entity renderer factory of each block entity type. */
public final class BlockEntityRendererRegistry {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new LinkedHashMap<>();

    public static <E extends class_2586> void register(class_2591<? extends E> type, class_5614<E> factory) { FACTORIES.put(type, factory); }

    public static Map<class_2591<?>, class_5614<?>> hostFactories() { return FACTORIES; }

    private BlockEntityRendererRegistry() {
    }
}
