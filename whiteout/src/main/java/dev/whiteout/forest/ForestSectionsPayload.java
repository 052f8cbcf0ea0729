/*
 * Carries one chunk's section bytes together with its dimension, centre chunk and own chunk
 * coordinates. The codec writes dimension, centreX, centreZ, x, z and data in that order, and
 * reads them back in the same order. Reading caps the data at MAX_BYTES.
 */
package dev.whiteout.forest;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ForestSectionsPayload(class_2960 dimension, int centerX, int centerZ, int x, int z, byte[] data)
        implements class_8710 {
    /**
     * 512 × 1024 = 524,288 bytes. ForestSectionCache.offer checks the same limit again.
     */
    public static final int MAX_BYTES = 512 * 1024;
    public static final class_8710.class_9154<ForestSectionsPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("whiteout", "forest_sections_v1"));
    public static final class_9139<class_9129, ForestSectionsPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10812(payload.dimension);
                buf.method_53002(payload.centerX);
                buf.method_53002(payload.centerZ);
                buf.method_53002(payload.x);
                buf.method_53002(payload.z);
                buf.method_10813(payload.data);
            },
            buf -> new ForestSectionsPayload(buf.method_10810(), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.method_10803(MAX_BYTES)));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
