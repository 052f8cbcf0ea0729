/*
 * Registers the client command whiteout with the subcommands objectives and plots. Each one defers
 * its work to the client thread, checks that the player is in a world and in creative, calls
 * Bridge.request and then opens the matching editor screen. init has to run for the command to
 * exist.
 */
package dev.whiteout.client;

import dev.whiteout.client.plot.PlotToolsScreen;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_310;

public final class ObjectiveEditorCommand {

    private ObjectiveEditorCommand() {
    }

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                    ClientCommandManager.literal("whiteout")
                            .then(ClientCommandManager.literal("objectives")
                                    .executes(ctx -> openObjectives()))
                            .then(ClientCommandManager.literal("plots")
                                    .executes(ctx -> openPlots()))
            );
        });
    }

    private static int openObjectives() {
        class_310 client = class_310.method_1551();
        // The check and the screen change are queued with execute instead of running inside
        // command dispatch.
        client.execute(() -> {
            if (!ready(client)) return;
            Bridge.request();
            client.method_1507(new ObjectiveEditorScreen());
        });
        // Returns 1 at once, before the queued check runs, so the command reports success even
        // when ready later refuses.
        return 1;
    }

    private static int openPlots() {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (!ready(client)) return;
            Bridge.request();
            client.method_1507(new PlotToolsScreen());
        });
        return 1;
    }

    /**
     * Needs the player, the world and a third client object to be non-null, then the player's
     * creative check. Each refusal sends its own message through Bridge and stops the screen from
     * opening.
     */
    private static boolean ready(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null || client.method_1562() == null) {
            Bridge.message("Whiteout: сначала подключись к миру/серверу.");
            return false;
        }
        if (!client.field_1724.method_7337()) {
            Bridge.message("Whiteout: редакторы доступны только в креативе.");
            return false;
        }
        return true;
    }
}
