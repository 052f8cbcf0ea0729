// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class, hs -> (w, c) -> { for (Load h : hs) h.onChunkLoad(w, c); });

    public interface Load { void onChunkLoad(class_3218 world, class_2818 chunk); }

    private ServerChunkEvents() { }
}
