// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Packet. In-process, a packet sent to the client is applied by hostApply (nothing to do by default: client and server share state). */
public interface class_2596<T> {
    default void hostApply() { }
}
