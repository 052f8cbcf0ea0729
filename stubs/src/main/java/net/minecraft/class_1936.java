// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public interface class_1936 extends class_4538, class_10225 {
    boolean method_8608();
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
