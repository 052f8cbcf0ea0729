package dev.whiteout.forest;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Пакет ворот: диалог, который клиент открывает, когда условие перехода не выполнено. */
public record ForestGatePayload(String dialogueId) implements class_8710 {
    public static final class_8710.class_9154<ForestGatePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("whiteout", "forest_gate"));
    /**
     * The dialogue id is written and read with the same 64 limit; keep the two in step.
     */
    public static final class_9139<class_9129, ForestGatePayload> CODEC =
            class_9139.method_56438((p, b) -> b.method_10788(p.dialogueId, 64),
                    b -> new ForestGatePayload(b.method_10800(64)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
