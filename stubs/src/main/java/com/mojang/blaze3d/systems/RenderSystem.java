// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.blaze3d.systems;

import net.minecraft.class_10865;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new class_10865();

    public static GpuDevice getDevice() { return DEVICE; }

    /** True only where a real GL context is current on this thread; GL calls are made only then. */
    public static boolean hostGl() {
        try { return org.lwjgl.glfw.GLFW.glfwGetCurrentContext() != 0L; } catch (Throwable e) { return false; }
    }

    private RenderSystem() {
    }
}
