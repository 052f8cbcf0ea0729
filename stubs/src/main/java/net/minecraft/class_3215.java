// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The server world's chunks: loaded ones, tickets, and block updates to send. */
public class class_3215 {
    private final class_3218 world;
    private final class_3568 light = new class_3568();

    public class_3215(class_3218 world) { this.world = world; }
    public class_2818 method_21730(int cx, int cz) { return world.hostChunk(cx, cz, false); }
    /** Marks a block for sending; the in-process client reads the same storage, so nothing is sent. */
    public void method_14128(class_2338 pos) { }
    public class_3568 method_17293() { return light; }
    /** A ticket loads the chunks within its radius at once. */
    public void method_66009(class_3230 type, class_1923 pos, int radius) {
        for (int a = -radius; a <= radius; a++) for (int b = -radius; b <= radius; b++) world.method_8497(pos.field_9181 + a, pos.field_9180 + b);
    }
}
