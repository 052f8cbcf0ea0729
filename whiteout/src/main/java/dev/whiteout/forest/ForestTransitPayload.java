/*
 * Packet carrying a crossing flag and x, y, z coordinates under the whiteout:forest_transit id.
 * The writer puts out the boolean and then three doubles, and the reader takes them back in that
 * same order, so the two lambdas must change together.
 */
package dev.whiteout.forest;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Пакет перехода: флаг пересечения и координаты. */
public record ForestTransitPayload(boolean crossing, double x, double y, double z)
        implements class_8710 {
    public static final class_8710.class_9154<ForestTransitPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("whiteout", "forest_transit"));
    public static final class_9139<class_9129, ForestTransitPayload> CODEC =
            class_9139.method_56438((p, b) -> {
                b.method_52964(p.crossing);
                b.method_52940(p.x);
                b.method_52940(p.y);
                b.method_52940(p.z);
            }, b -> new ForestTransitPayload(b.readBoolean(), b.readDouble(), b.readDouble(), b.readDouble()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
