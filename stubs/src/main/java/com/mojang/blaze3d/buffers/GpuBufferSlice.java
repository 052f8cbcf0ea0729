// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/** A slice of a GPU buffer; here the bytes live in memory (e.g. the fog values of a frame). */
public record GpuBufferSlice(ByteBuffer data, int offset, int length) {
}
