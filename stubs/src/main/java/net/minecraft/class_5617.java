// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Makes an entity renderer from the shared render context. */
@FunctionalInterface
public interface class_5617<R> {
    R create(class_5618 context);

    /** What entity renderers are built with. */
    class class_5618 {
    }
}
