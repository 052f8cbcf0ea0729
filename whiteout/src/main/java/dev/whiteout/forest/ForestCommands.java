/*
 * Registers an operator command tree with status, reload, enable and disable subcommands that
 * report or change the Forest Loop configuration held by ForestStore. Each command that changes or
 * rereads the configuration then drops every per-player loop state through ForestLoop.clear and
 * resynchronises clients through WhiteoutNetwork.syncAll, so no player keeps routes, chunk tickets
 * or a pending transfer from the old settings.
 */
package dev.whiteout.forest;

import dev.whiteout.net.WhiteoutNetwork;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public final class ForestCommands {
    /** Registers the Forest Loop command family under {@code /whiteout forest}. */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(class_2170.method_9247("whiteout")
                .then(class_2170.method_9247("forest")
                        .requires(s -> s.method_9259(2))
                        .then(class_2170.method_9247("status").executes(c -> {
                            // Reports the on or off label, the number of configured routes, and
                            // the store's error text when one is set.
                            ForestStore s = ForestStore.get(c.getSource().method_9211());
                            c.getSource().method_9226(() -> class_2561.method_43470("Forest Loop: " + (s.data.enabled ? "ВКЛ" : "ВЫКЛ")
                                    + ", переходов: " + s.data.routes.size()
                                    + (s.error == null ? "" : " · " + s.error)), false);
                            return 1;
                        }))
                        .then(class_2170.method_9247("reload").executes(c -> {
                            var server = c.getSource().method_9211();
                            var s = ForestStore.get(server);
                            // Clearing and syncing run even when reload fails, so players are
                            // reset against whatever state the store is left in; the command then
                            // returns 0 and echoes s.error.
                            boolean ok = s.reload();
                            ForestLoop.clear(server);
                            WhiteoutNetwork.syncAll(server);
                            c.getSource().method_9226(() -> class_2561.method_43470(ok ? "Forest Loop: файл перечитан" : s.error), false);
                            return ok ? 1 : 0;
                        }))
                        .then(class_2170.method_9247("enable").executes(c -> toggle(c.getSource(), true)))
                        .then(class_2170.method_9247("disable").executes(c -> toggle(c.getSource(), false)))
                )));
    }

    /** Switches the loop on or off and resynchronises every player. */
    private static int toggle(class_2168 source, boolean value) {
        var server = source.method_9211();
        var store = ForestStore.get(server);
        try {
            // The enabled flag is set on a copy of the data, and that copy is passed to save.
            ForestStore.Data data = store.data.copy();
            data.enabled = value;
            store.save(data);
            // Clearing and syncing run only after save returns; if save throws, the exception
            // message goes back as an error and the command returns 0.
            ForestLoop.clear(server);
            WhiteoutNetwork.syncAll(server);
            source.method_9226(() -> class_2561.method_43470("Forest Loop: " + (value ? "ВКЛ" : "ВЫКЛ")), false);
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }
}
