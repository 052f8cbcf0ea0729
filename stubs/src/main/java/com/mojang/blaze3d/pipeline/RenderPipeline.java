// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.blaze3d.pipeline;

/** A named render pipeline (the stand-in keeps only its name). */
public class RenderPipeline {
    private final String location;

    public RenderPipeline(String location) { this.location = location; }

    @Override public String toString() { return location; }
}
