/*
 * Record sent as a class_8710 under the whiteout:action_v1 id, pairing a short action string with
 * a raw byte array. CODEC writes the two fields and reads them back in that fixed order.
 */
package dev.whiteout.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WhiteoutActionPayload(String action, byte[] data) implements class_8710 {
    /**
     * 1024 × 1024 = 1,048,576 bytes, the cap the decoder passes when it reads data.
     */
    public static final int MAX_BYTES = 1024 * 1024;
    public static final class_9154<WhiteoutActionPayload> ID = new class_9154(
            class_2960.method_60655("whiteout", "action_v1"));
    public static final class_9139<class_9129, WhiteoutActionPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                // The same 64 is passed on the write and read sides, so both agree on the bound
                // for action.
                buffer.method_10788(payload.action, 64);
                buffer.method_10813(payload.data);
            },
            buffer -> new WhiteoutActionPayload(buffer.method_10800(64), buffer.method_10803(MAX_BYTES))
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
