// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import host.Host;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** ServerCommandSource: who runs a server command, where, and with which permission level. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity, int level) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
    }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return position; }
    public class_1297 method_9228() { return entity; }
    public boolean method_9259(int level) { return this.level >= level; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * The game sends this feedback to the source's output and, when broadcastToOps is set, to
     * operators; this stub only prints it through Host.print and ignores the flag.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { Host.print(feedback.get().getString()); }
    public void method_9213(class_2561 message) { Host.print("[error] " + message.getString()); }
}
