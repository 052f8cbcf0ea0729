// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.BitSet;

/** Chunk data sent to a client; in-process the client already shares the chunk, so applying it changes nothing. */
public class class_2672 implements class_2596<class_2602> {
    private final class_2818 chunk;

    public class_2672(class_2818 chunk, class_3568 lighting, BitSet skyLightBits, BitSet blockLightBits) { this.chunk = chunk; }

    public class_2818 hostChunk() { return chunk; }
}
