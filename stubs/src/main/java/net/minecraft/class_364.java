// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Element: input goes through the new-generation records and falls back to the older signatures. */
public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) { return method_25402(click.comp_4798(), click.comp_4799(), click.method_74245()); }
    default boolean method_25402(double x, double y, int button) { return false; }
    default boolean method_25404(class_11908 key) { return method_25404(key.comp_4795(), key.comp_4796(), key.comp_4797()); }
    default boolean method_25404(int key, int scancode, int modifiers) { return false; }
    default boolean method_25401(double x, double y, double horizontal, double vertical) { return false; }
    default boolean method_25405(double x, double y) { return false; }
    default void method_25365(boolean focused) { }
    default boolean method_25370() { return false; }
}
