// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** RegistryByteBuf: the buffer play payloads are written to. */
public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent) { super(parent); }
}
