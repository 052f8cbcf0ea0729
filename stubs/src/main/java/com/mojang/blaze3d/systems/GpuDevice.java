// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.blaze3d.systems;

public interface GpuDevice {
}
