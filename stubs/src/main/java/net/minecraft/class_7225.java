// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** RegistryWrapper. */
public interface class_7225 {
    /** WrapperLookup. */
    interface class_7874 { }
}
