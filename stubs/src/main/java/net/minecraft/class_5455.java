// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** DynamicRegistryManager (a world's registry access; the static registries are class_7923). */
public interface class_5455 extends class_7225.class_7874 {
    class_5455 HOST = new class_5455() { };
}
