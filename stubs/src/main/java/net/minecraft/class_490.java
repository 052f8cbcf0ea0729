// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Inventory screen; here only its entity portrait drawing. */
public final class class_490 {
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale, float mouseX, float mouseY, class_1309 entity) {
        context.hostRecord("entity " + entity.method_5477().getString() + " " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    private class_490() { }
}
