// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public record class_3230(long expiryTicks, int flags) {
}
