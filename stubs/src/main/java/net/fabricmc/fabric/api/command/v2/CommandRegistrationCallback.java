// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

/** Fired when the server's command tree is created (new class_2170()). */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(hs -> (d, a, e) -> { for (CommandRegistrationCallback h : hs) h.register(d, a, e); });

    void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, class_2170.class_5364 environment);
}
