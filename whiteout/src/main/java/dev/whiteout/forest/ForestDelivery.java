/*
 * Builds and sends the server-to-client packets for forest transfers: small prefetch payloads
 * carrying one serialised chunk near a destination, a periodic arm signal for players near a
 * route, and an arrival bundle that delivers the destination chunks alongside the teleport.
 * ForestLoop drives every method here, calling prewarm once per tick with an index into
 * PREFETCH_ORDER and sendArrival just before it moves the player. Each send is skipped when the
 * client cannot receive the matching payload type, so clients without the mod see only the plain
 * teleport.
 */
package dev.whiteout.forest;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2658;
import net.minecraft.class_2672;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4282;
import net.minecraft.class_6603;
import net.minecraft.class_8042;

public final class ForestDelivery {
    /**
     * Offsets from the centre chunk, in send order: the centre first, then the four edge
     * neighbours, then the four corners; valid indices are 0 to 8.
     */
    private static final int[][] PREFETCH_ORDER = {
            {0, 0}, {0, 1}, {-1, 0}, {1, 0}, {0, -1},
            {-1, 1}, {1, 1}, {-1, -1}, {1, -1}
    };

    private ForestDelivery() {}

    /** Serialises one centre-first prefetch chunk, or {@code null} if absent or too large. */
    public static ForestSectionsPayload sections(class_3218 world, class_1923 center, int index) {
        int[] offset = PREFETCH_ORDER[index];
        var chunk = world.method_14178().method_21730(center.field_9181 + offset[0],
                center.field_9180 + offset[1]);
        // Reports absence when the chunk is not loaded.
        if (chunk == null) return null;
        var buf = new class_2540(Unpooled.buffer());
        try {
            class_6603.method_38591(buf, chunk);
            // Oversized chunks are skipped rather than split; the buffer is still released by the
            // finally block on this early return.
            if (buf.readableBytes() > ForestSectionsPayload.MAX_BYTES) return null;
            byte[] bytes = new byte[buf.readableBytes()];
            buf.method_52979(bytes);
            var key = world.method_27983().method_29177();
            // The payload carries both the batch centre and the chunk's own coordinates, which the
            // client cache uses to reject chunks more than one step from the centre.
            return new ForestSectionsPayload(key, center.field_9181, center.field_9180,
                    chunk.method_12004().field_9181, chunk.method_12004().field_9180, bytes);
        } finally {
            buf.release();
        }
    }

    /** Sends one chunk of the cyclic prefetch batch; returns false while that chunk is not loaded. */
    public static boolean prewarm(class_3222 p, class_1923 center, int index) {
        // Returning true here lets the caller advance its index, so a client without the payload
        // type still cycles through batches instead of stalling.
        if (!ServerPlayNetworking.canSend(p, ForestSectionsPayload.ID)) return true;
        var payload = sections(p.method_51469(), center, index);
        if (payload == null) {
            int[] offset = PREFETCH_ORDER[index];
            // A null payload means either an unloaded chunk or one over MAX_BYTES; the second
            // lookup tells them apart, so only an unloaded chunk returns false and is retried,
            // while an oversized one is passed over.
            return p.method_51469().method_14178().method_21730(
                    center.field_9181 + offset[0], center.field_9180 + offset[1]) != null;
        }
        ServerPlayNetworking.send(p, payload);
        return true;
    }

    /** Sends the proximity arm signal. */
    public static void arm(class_3222 p) {
        if (ServerPlayNetworking.canSend(p, ForestTransitPayload.ID))
            ServerPlayNetworking.send(p, new ForestTransitPayload(false, 0d, 0d, 0d));
    }

    /** Builds one teleport bundle with the three-by-three destination chunks. */
    public static class_8042 arrival(class_3218 world, class_243 target) {
        // Flooring before the shift keeps negative positions right, for example x = -0.5 floors to
        // -1 and -1 >> 4 gives chunk -1, while x = 37.9 gives 37 >> 4 = 2.
        int centerX = class_3532.method_15357(target.field_1352) >> 4;
        int centerZ = class_3532.method_15357(target.field_1350) >> 4;
        List<class_2596<? super class_2602>> packets = new ArrayList<>();
        // The transit payload with the exact target goes first, before the centre packet and the
        // nine chunk packets, so the client learns the arrival point ahead of the chunks.
        packets.add(new class_2658(new ForestTransitPayload(true, target.field_1352,
                target.field_1351, target.field_1350)));
        packets.add(new class_4282(centerX, centerZ));
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                var chunk = world.method_14178().method_21730(centerX + dx, centerZ + dz);
                // Callers are expected to have checked ForestLoop.ready on the same three-by-three
                // grid first; any unloaded chunk aborts the whole bundle with this exception.
                if (chunk == null) throw new IllegalStateException("Forest destination is not ready");
                packets.add(new class_2672(chunk, world.method_14178().method_17293(), null, null));
            }
        }
        return new class_8042(packets);
    }

    /** Sends the arrival bundle to clients that support it. */
    public static void sendArrival(class_3222 p, class_243 target) {
        if (!ServerPlayNetworking.canSend(p, ForestTransitPayload.ID)) return;
        p.field_13987.method_14364(arrival(p.method_51469(), target));
    }

    /** Asks the client to open the given gate dialogue. */
    public static void sendGateDialogue(class_3222 p, String dialogueId) {
        if (dialogueId == null || dialogueId.isBlank()) return;
        if (ServerPlayNetworking.canSend(p, ForestGatePayload.ID))
            ServerPlayNetworking.send(p, new ForestGatePayload(dialogueId));
    }
}
