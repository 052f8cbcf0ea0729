// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public final class class_7919 {
    public final class_2561 hostText;

    private class_7919(class_2561 text) { hostText = text; }

    public static class_7919 method_47407(class_2561 text) { return new class_7919(text); }
}
