/*
 * Record naming a screen, sent under whiteout:open_ui_v1. Its only field is written and read with
 * the same limit of 32, so both sides agree on the bound.
 */
package dev.whiteout.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WhiteoutUiPayload(String screen) implements class_8710 {
    public static final class_9154<WhiteoutUiPayload> ID = new class_9154(
            class_2960.method_60655("whiteout", "open_ui_v1"));
    public static final class_9139<class_9129, WhiteoutUiPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> buffer.method_10788(payload.screen, 32),
            buffer -> new WhiteoutUiPayload(buffer.method_10800(32))
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
