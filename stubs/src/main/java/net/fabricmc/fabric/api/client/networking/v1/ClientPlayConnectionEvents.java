// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class, hs -> (n, c) -> { for (Disconnect h : hs) h.onPlayDisconnect(n, c); });

    public interface Disconnect { void onPlayDisconnect(class_634 handler, class_310 client); }

    private ClientPlayConnectionEvents() { }
}
