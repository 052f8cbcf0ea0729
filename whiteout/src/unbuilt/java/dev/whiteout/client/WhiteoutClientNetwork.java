/*
 * Registers client handlers for four server payloads and sends editor actions back to the server.
 * Each handler passes its work to ctx.client().execute, so JSON decoding, Bridge and ForestBridge
 * updates and screen refreshes all run on that executor rather than on the networking thread.
 * State and heatmap payloads carry UTF-8 JSON that Store.GSON decodes. The decoded values are
 * stored first, and only then is the screen held in field_1755 refreshed. init must run before
 * payloads arrive for these handlers to receive them, and send checks that the server accepts
 * WhiteoutActionPayload before it encodes anything.
 */
package dev.whiteout.client;

import dev.whiteout.Store;
import dev.whiteout.Whiteout;
import dev.whiteout.client.forest.ForestBridge;
import dev.whiteout.client.forest.ForestScreen;
import dev.whiteout.client.plot.PlotToolsScreen;
import dev.whiteout.forest.ForestGatePayload;
import dev.whiteout.forest.ForestStore;
import dev.whiteout.net.WhiteoutActionPayload;
import dev.whiteout.net.WhiteoutHeatmapPayload;
import dev.whiteout.net.WhiteoutStatePayload;
import dev.whiteout.net.WhiteoutUiPayload;
import dev.whiteout.plot.HeatmapView;

import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class WhiteoutClientNetwork {
    private WhiteoutClientNetwork() {
    }

    public static void init() {
        // A null or blank dialogue id is ignored; any other id is handed to DialogueManager.open.
        ClientPlayNetworking.registerGlobalReceiver(ForestGatePayload.ID, (payload, ctx) -> ctx.client().execute(() -> {
            if (payload.dialogueId() != null && !payload.dialogueId().isBlank()) {
                DialogueManager.open(payload.dialogueId());
            }
        }));
        ClientPlayNetworking.registerGlobalReceiver(WhiteoutUiPayload.ID, (payload, ctx) -> ctx.client().execute(() -> {
            class_310 client = ctx.client();
            // The payload is dropped silently unless both field_1724 and field_1687 are set.
            if (client.field_1724 == null || client.field_1687 == null) {
                return;
            }
            // When method_7337 returns false, only a Bridge message is shown and no screen opens.
            if (!client.field_1724.method_7337()) {
                Bridge.message("Whiteout: редакторы доступны только в креативе.");
                return;
            }
            // Bridge.request runs before the switch, so it also runs when the screen name is
            // unknown.
            Bridge.request();
            // Screen names must match exactly: "plots" and "objectives" open their screens, and
            // any other name is echoed back in a Bridge message.
            switch (payload.screen()) {
                case "plots" -> client.method_1507(new PlotToolsScreen());
                case "objectives" -> client.method_1507(new ObjectiveEditorScreen());
                default -> Bridge.message("Whiteout: неизвестный экран редактора: " + payload.screen());
            }
        }));
        ClientPlayNetworking.registerGlobalReceiver(WhiteoutHeatmapPayload.ID, (payload, ctx) -> ctx.client().execute(() -> {
            try {
                // If the JSON decodes to null, for example from empty text, the previous
                // Bridge.heatmapView is kept, but an open PlotToolsScreen is still asked to
                // refresh.
                HeatmapView view = Store.GSON.fromJson(
                        new String(payload.data(), StandardCharsets.UTF_8),
                        HeatmapView.class);
                if (view != null) {
                    Bridge.heatmapView = view;
                }
                class_310 client = ctx.client();
                if (client.field_1755 instanceof PlotToolsScreen screen) {
                    screen.refreshHeatmap();
                }
            } catch (Exception error) {
                Whiteout.LOG.error("Whiteout heatmap sync failed", error);
            }
        }));
        ClientPlayNetworking.registerGlobalReceiver(WhiteoutStatePayload.ID, (payload, ctx) -> ctx.client().execute(() -> {
            try {
                // Both JSON blobs are decoded before either is applied, so a parse error in the
                // forest part also stops the store part from being applied.
                Store.Data data = Store.GSON.fromJson(
                        new String(payload.store(), StandardCharsets.UTF_8),
                        Store.Data.class);
                ForestStore.Data forest = Store.GSON.fromJson(
                        new String(payload.forest(), StandardCharsets.UTF_8),
                        ForestStore.Data.class);
                if (data != null) {
                    Bridge.applySnapshot(data);
                }
                if (forest != null) {
                    // forestError is passed only together with a non-null forest snapshot; if
                    // forest decodes to null, the error is not passed on.
                    ForestBridge.applySnapshot(forest, payload.forestError());
                }
                class_310 client = ctx.client();
                if (client.field_1755 instanceof ZoneScreen zoneScreen) {
                    zoneScreen.refresh();
                }
                // An objective editor that holds a draft is refreshed only when the payload
                // carries a non-blank message. For example, hasDraft true with message "" keeps
                // the draft, while hasDraft true with a message replaces it from the snapshot.
                if (client.field_1755 instanceof ObjectiveEditorScreen objectiveScreen
                        && (!objectiveScreen.hasDraft()
                        || payload.message() != null && !payload.message().isBlank())) {
                    objectiveScreen.refreshFromSnapshot();
                }
                if (client.field_1755 instanceof ForestScreen forestScreen) {
                    forestScreen.refresh();
                }
                if (client.field_1755 instanceof PlotToolsScreen screen) {
                    screen.refreshFromSnapshot();
                }
                // The message is shown through UiLanguage.text and method_7353 with false, and it
                // is skipped when field_1724 is null.
                if (payload.message() != null && !payload.message().isBlank() && client.field_1724 != null) {
                    client.field_1724.method_7353(
                            UiLanguage.text(payload.message()),
                            false);
                }
            } catch (Exception error) {
                Whiteout.LOG.error("Whiteout state sync failed", error);
            }
        }));
    }

    /**
     * True only when ClientPlayNetworking reports that the server side can receive
     * WhiteoutActionPayload on this connection.
     */
    public static boolean available() {
        return ClientPlayNetworking.canSend(WhiteoutActionPayload.ID);
    }

    public static void send(String action, String json) {
        if (!available()) {
            Bridge.message("Whiteout: сервер не поддерживает сетевой протокол мода. "
                    + "Проверь одинаковую версию мода на сервере и клиенте.");
            return;
        }
        // A null json is sent as an empty byte array.
        final byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        // The limit counts encoded UTF-8 bytes, not characters: 1,048,576 bytes is sent and
        // 1,048,577 is refused. Characters outside ASCII take several bytes each, so fewer of them
        // fit.
        if (bytes.length > 1_048_576) {
            Bridge.message("Whiteout: слишком большой пакет редактора.");
            return;
        }
        ClientPlayNetworking.send(new WhiteoutActionPayload(action, bytes));
    }
}
