/*
 * Record wrapping a single byte array sent under whiteout:heatmap_v1. CODEC writes the array as it
 * is, and the decoder reads it back with MAX_BYTES as the cap.
 */
package dev.whiteout.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WhiteoutHeatmapPayload(byte[] data) implements class_8710 {
    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes, twice the action payload's cap.
     */
    public static final int MAX_BYTES = 2 * 1024 * 1024;
    public static final class_9154<WhiteoutHeatmapPayload> ID = new class_9154(
            class_2960.method_60655("whiteout", "heatmap_v1"));
    public static final class_9139<class_9129, WhiteoutHeatmapPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> buffer.method_10813(payload.data),
            buffer -> new WhiteoutHeatmapPayload(buffer.method_10803(MAX_BYTES))
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
