// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import host.Host;
import net.minecraft.class_7157;

/** The client's own commands, tried before the server's, as Fabric does. */
public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() { };

    private ClientCommandManager() { }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    /**
     * Host hook: runs typed command text (without the slash) on the client. Returns false when the client's
     * commands do not know it (unknown command or argument), so the launcher passes it to the server.
     */
    public static boolean hostRun(String command) {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { });
        }
        try {
            dispatcher.execute(command, SOURCE);
        } catch (CommandSyntaxException e) {
            if (e.unknown) return false;
            Host.print("[error] " + e.getMessage() + (e.context() == null ? "" : " at position " + e.cursor + ": " + e.context()));
        } catch (RuntimeException e) {
            Host.print("[error] " + e.getMessage());
        }
        return true;
    }
}
