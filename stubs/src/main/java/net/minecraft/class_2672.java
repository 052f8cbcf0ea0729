// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.BitSet;

/** Chunk data sent to a client; in-process the client shares the chunk, so applying it reads the same sections back. */
public class class_2672 implements class_2596<class_2602> {
    private final class_2818 chunk;

    public class_2672(class_2818 chunk, class_3568 lighting, BitSet skyLightBits, BitSet blockLightBits) { this.chunk = chunk; }

    public class_2818 hostChunk() { return chunk; }

    @Override
    public void hostApply() {
        class_638 world = class_310.method_1551().field_1687;
        if (world == null) return;
        class_2818 target = world.hostChunk(chunk.method_12004().field_9181, chunk.method_12004().field_9180, true);
        class_2540 buf = new class_2540(io.netty.buffer.Unpooled.buffer());
        class_6603.method_38591(buf, chunk);
        target.method_12224(buf, java.util.Map.of(), e -> { });
        buf.release();
    }
}
