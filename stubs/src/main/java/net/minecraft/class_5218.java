// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A folder or file inside the world save. */
public record class_5218(String path) {
    public static final class_5218 field_24188 = new class_5218(".");
}
