/*
 * Adds a client-side "whiteout" command with "objectives" and "plots" subcommands, each of which
 * opens its editor screen. Each handler defers the work to the client through execute. There it
 * checks the connection and game mode, calls Bridge.request and then switches the screen. A failed
 * check sends a chat message instead of opening anything.
 */
package dev.whiteout.client;

import dev.whiteout.client.plot.PlotToolsScreen;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_310;

/** Registers the client commands that open the objective and plot editors. */
public final class ObjectiveEditorCommand {
    private ObjectiveEditorCommand() {}

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("whiteout")
                    .then(ClientCommandManager.literal("objectives").executes(ctx -> openObjectives()))
                    .then(ClientCommandManager.literal("plots").executes(ctx -> openPlots())));
        });
    }

    private static int openObjectives() {
        class_310 c = class_310.method_1551();
        // Runs later on the client, so the check below cannot change the command's result.
        c.execute(() -> {
            if (!ready(c)) return;
            Bridge.request();
            c.method_1507(new ObjectiveEditorScreen());
        });
        // Reports success to the dispatcher even when ready later refuses.
        return 1;
    }

    private static int openPlots() {
        class_310 c = class_310.method_1551();
        c.execute(() -> {
            if (!ready(c)) return;
            Bridge.request();
            c.method_1507(new PlotToolsScreen());
        });
        return 1;
    }

    private static boolean ready(class_310 c) {
        // All three client references must be present, or the editors would open without a world
        // to act on.
        if (c.field_1724 == null || c.field_1687 == null || c.method_1562() == null) {
            Bridge.message("Whiteout: сначала подключись к миру/серверу.");
            return false;
        }
        // The editors are refused unless method_68878 holds on field_1724, which the message ties
        // to creative mode.
        if (!c.field_1724.method_68878()) {
            Bridge.message("Whiteout: редакторы доступны только в креативе.");
            return false;
        }
        return true;
    }
}
