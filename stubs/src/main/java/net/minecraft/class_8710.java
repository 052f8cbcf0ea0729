// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** CustomPayload: a mod packet, known by its id. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Id of a payload type; equal when the identifiers are equal. */
    record class_9154<T extends class_8710>(class_2960 id) { }
}
