// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ComponentType: a key of an item stack's data components. */
public final class class_9331<T> {
    private final String name;

    class_9331(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
