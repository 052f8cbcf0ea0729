// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.blaze3d.systems.GpuDevice;

/** The OpenGL backend of the render device. */
public class class_10865 implements GpuDevice {
    private final class_10869 buffers = new class_10869();

    public class_10869 method_68401() { return buffers; }
}
