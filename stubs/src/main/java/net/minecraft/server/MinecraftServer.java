// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft.server;

import host.Host;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_1937;

/** One in-process server: its worlds by key, its players, its commands. */
public class MinecraftServer {
    private final Path runDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 players = new class_3324();
    private final class_2170 commands;

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        commands = new class_2170();
        try { java.nio.file.Files.createDirectories(runDir.resolve("world")); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }
    public Path method_27050(class_5218 path) { return runDir.resolve("world").resolve(path.path()).normalize(); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_3324 method_3760() { return players; }
    public class_2170 method_3734() { return commands; }
    public void execute(Runnable task) { Host.later(task); }

    /** One server tick: every world, then the END event. */
    public void hostTick() {
        for (class_3218 world : new ArrayList<>(worlds.values())) world.hostTick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Adds a player with op level 4 to the overworld, at its spawn point. */
    public class_3222 hostJoin(String name) {
        class_3222 player = new class_3222(this, method_30002(), name);
        players.hostAdd(player);
        method_30002().hostAdd(player);
        return player;
    }

}
