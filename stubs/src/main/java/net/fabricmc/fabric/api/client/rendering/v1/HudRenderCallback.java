// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Fired by class_310.hostFrame with the frame's recording draw context. */
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class, hs -> (c, t) -> { for (HudRenderCallback h : hs) h.onHudRender(c, t); });

    void onHudRender(class_332 context, class_9779 tickCounter);
}
