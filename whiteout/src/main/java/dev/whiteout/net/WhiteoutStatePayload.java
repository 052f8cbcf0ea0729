/*
 * Record sent under whiteout:state_v1 that carries two byte arrays and two strings. CODEC writes
 * store, forest, forestError and message in that order, and the decoder reads them back in the
 * same order. Adding or reordering a field therefore means changing both sides together.
 */
package dev.whiteout.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WhiteoutStatePayload(byte[] store, byte[] forest, String forestError, String message) implements class_8710 {
    public static final int MAX_BYTES = 2 * 1024 * 1024;
    public static final class_9154<WhiteoutStatePayload> ID = new class_9154(
            class_2960.method_60655("whiteout", "state_v1"));
    /**
     * Both arrays share the 2,097,152-byte MAX_BYTES cap on read, and both strings use 4096 on the
     * write side and the read side.
     */
    public static final class_9139<class_9129, WhiteoutStatePayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_10813(payload.store);
                buffer.method_10813(payload.forest);
                buffer.method_10788(payload.forestError, 4096);
                buffer.method_10788(payload.message, 4096);
            },
            buffer -> new WhiteoutStatePayload(
                    buffer.method_10803(MAX_BYTES),
                    buffer.method_10803(MAX_BYTES),
                    buffer.method_10800(4096),
                    buffer.method_10800(4096)
            )
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
