// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public class class_6603 {
    public static void method_38591(class_2540 buf, class_2818 chunk) { for (class_2826 s : chunk.method_12006()) s.method_12257(buf); }

    public interface class_6605 {
    }
}
