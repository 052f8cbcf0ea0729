// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

/** The first handler that does not answer PASS decides; PASS when all pass. */
public interface UseItemCallback {
    Event<UseItemCallback> EVENT = EventFactory.createArrayBacked(UseItemCallback.class, hs -> (p, w, hand) -> {
        for (UseItemCallback h : hs) { class_1269 r = h.interact(p, w, hand); if (r != class_1269.field_5811) return r; }
        return class_1269.field_5811;
    });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand);
}
