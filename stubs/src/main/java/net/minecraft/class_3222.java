// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The server's player. */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final class_3244 field_13987 = new class_3244();

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        this.server = server;
        permissionLevel = 4;
        method_5814(0.5, 64, 0.5);
    }
    @Override public MinecraftServer method_5682() { return server; }
    public class_3218 method_51469() { return (class_3218) method_37908(); }
    public class_2168 method_5671() { return new class_2168(server, method_51469(), method_19538(), this, permissionLevel); }
    public boolean method_7336(class_1934 mode) { if (mode == gameMode) return false; hostSetGameMode(mode); return true; }
    /** Host: "survival", "creative", "adventure" or "spectator". */
    public void hostGameMode(String name) {
        method_7336(switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "creative" -> class_1934.field_9220;
            case "adventure" -> class_1934.field_9216;
            case "spectator" -> class_1934.field_9219;
            case "survival" -> class_1934.field_9215;
            default -> throw new IllegalArgumentException("Unknown game mode: " + name);
        });
    }
    /** The older teleport: to a world, place and angles. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) { method_48105(world, x, y, z, java.util.Set.of(), yaw, pitch, false); }
}
