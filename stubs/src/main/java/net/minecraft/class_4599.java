// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The client's vertex buffers. */
public class class_4599 {
    private final class_4597.class_4598 entity = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() { return entity; }
}
