// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Client chunk manager: the chunks within view distance of the player are there (the server sends them). */
public class class_631 {
    private final class_638 world;

    public class_631(class_638 world) { this.world = world; }

    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        class_310 client = class_310.method_1551();
        class_746 player = client == null ? null : client.field_1724;
        if (player == null) return null;
        class_2338 pos = player.method_24515();
        int range = client.field_1690.method_38521();
        boolean sent = Math.abs((pos.method_10263() >> 4) - x) <= range && Math.abs((pos.method_10260() >> 4) - z) <= range;
        return world.hostChunk(x, z, sent);
    }
}
