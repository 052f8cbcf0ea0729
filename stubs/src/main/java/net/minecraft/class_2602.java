// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ClientPlayPacketListener: the side that receives play packets from the server. */
public interface class_2602 { }
