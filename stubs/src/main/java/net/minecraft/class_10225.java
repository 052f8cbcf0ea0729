// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ScheduledTickView: fluids do not flow in this stand-in, so a scheduled fluid tick has nothing to run. */
public interface class_10225 {
    default void method_64312(class_2338 pos, class_3611 fluid, int delay) { }
}
