// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.networking.v1;

import host.Host;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** Server side of the in-process connection: payloads go through their codec, then to the client receiver via Host.later. */
public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** True when this player's client is connected and has a receiver for the type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        var connection = ClientPlayNetworking.hostConnection();
        return connection != null && connection.hostServerPlayer() == player && ClientPlayNetworking.hostReceives(id);
    }

    public static void send(class_3222 player, class_8710 payload) { hostDeliver(payload); }

    /** Encodes and decodes with the S2C codec, then queues the client receiver. */
    public static void hostDeliver(class_8710 payload) {
        class_8710 copy = PayloadTypeRegistry.playS2C().hostCopy(payload);
        Host.later(() -> ClientPlayNetworking.hostReceive(copy));
    }

    public static boolean hostReceives(class_8710.class_9154<?> id) { return RECEIVERS.containsKey(id); }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void hostReceive(class_3222 player, T payload) {
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) handler.receive(payload, new Context(player.method_5682(), player));
    }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public record Context(MinecraftServer server, class_3222 player) { }

    private ServerPlayNetworking() { }
}
