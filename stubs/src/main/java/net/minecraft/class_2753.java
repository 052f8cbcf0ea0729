// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** DirectionProperty. */
public final class class_2753 extends class_2754<class_2350> {
    class_2753(String name) { super(name, class_2350.class, "down", "up", "north", "south", "west", "east"); }
}
