// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_922;

/** Fired when a living entity renderer is built, so features can be added to it. */
@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = EventFactory.createArrayBacked(LivingEntityFeatureRendererRegistrationCallback.class,
            hs -> (type, renderer, helper, context) -> { for (var h : hs) h.registerRenderers(type, renderer, helper, context); });

    /** entityType is the entity type id, e.g. "minecraft:player". */
    void registerRenderers(String entityType, class_922<?, ?> entityRenderer, RegistrationHelper registrationHelper, class_5617.class_5618 context);

    interface RegistrationHelper {
        void register(class_3887<?, ?> featureRenderer);
    }
}
