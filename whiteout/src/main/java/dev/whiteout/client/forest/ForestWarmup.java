/*
 * Connects a ForestSectionCache to client events: section payloads are offered with the current
 * world and time, one entry is prepared at the end of each client tick, and the cache is cleared
 * on disconnect. reuse lets chunk loading consult the cache for a chunk and its packet buffer.
 */
package dev.whiteout.client.forest;

import dev.whiteout.forest.ForestSectionCache;
import dev.whiteout.forest.ForestSectionsPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_2540;
import net.minecraft.class_2818;

public final class ForestWarmup {
    private static final ForestSectionCache CACHE = new ForestSectionCache();

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(ForestSectionsPayload.ID,
                (payload, context) -> CACHE.offer(context.client().field_1687, payload, class_156.method_658()));
        ClientTickEvents.END_CLIENT_TICK.register(client -> CACHE.prepareOne(client.field_1687, class_156.method_658()));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CACHE.clear());
    }

    public static boolean reuse(class_2818 chunk, class_2540 fresh) {
        // The cache is consulted only when the chunk's world passes method_8608; otherwise the
        // result is false.
        return chunk.method_12200().method_8608() && CACHE.reuse(chunk, fresh, class_156.method_658());
    }

    private ForestWarmup() {}
}
