// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5919 = new class_6880<>(new class_1291("blindness"));
    public static final class_6880<class_1291> field_38092 = new class_6880<>(new class_1291("darkness"));

    private class_1294() {
    }
}
