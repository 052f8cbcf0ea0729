// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.networking.v1;

import host.Host;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_8710;

/** Client side of the in-process connection: payloads go through their codec, then to the server receiver via Host.later. */
public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /** True when connected and the server has a receiver for the type. */
    public static boolean canSend(class_8710.class_9154<?> id) { return hostConnection() != null && ServerPlayNetworking.hostReceives(id); }

    public static void send(class_8710 payload) {
        class_634 connection = hostConnection();
        if (connection == null) throw new IllegalStateException("Cannot send a payload while not connected");
        class_3222 player = connection.hostServerPlayer();
        class_8710 copy = PayloadTypeRegistry.playC2S().hostCopy(payload);
        Host.later(() -> ServerPlayNetworking.hostReceive(player, copy));
    }

    /** Host hook: fires ClientPlayConnectionEvents.DISCONNECT and closes the client's connection. */
    public static void hostDisconnect() {
        class_634 connection = hostConnection();
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, class_310.method_1551());
        connection.hostClose();
    }

    /** The client's open connection (class_310.method_1562), or null. */
    public static class_634 hostConnection() {
        class_310 client = class_310.method_1551();
        class_634 connection = client == null ? null : client.method_1562();
        return connection == null || connection.hostClosed() ? null : connection;
    }

    public static boolean hostReceives(class_8710.class_9154<?> id) { return RECEIVERS.containsKey(id); }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void hostReceive(T payload) {
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null && hostConnection() != null) handler.receive(payload, new Context(class_310.method_1551()));
    }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public record Context(class_310 client) { }

    private ClientPlayNetworking() { }
}
