// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Makes a block entity renderer from the shared context. */
@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> method_32144(class_5615 context);

    /** What block entity renderers are built with. */
    class class_5615 {
        private final class_918 items;

        public class_5615(class_918 items) { this.items = items; }

        public class_918 method_43335() { return items; }
    }
}
