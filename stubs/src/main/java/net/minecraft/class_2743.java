// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** EntityVelocityUpdateS2CPacket: in-process the client player already follows the server player's velocity. */
public final class class_2743 implements class_2596<class_2602> {
    public class_2743(class_1297 entity) { }
}
