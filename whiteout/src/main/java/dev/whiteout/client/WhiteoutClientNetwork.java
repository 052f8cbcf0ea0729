/*
 * Receives four kinds of server payloads on the client and sends editor actions back to the
 * server. Each receiver passes its work to the client thread through execute, so screens and
 * stored state change there and not on the network thread. Gate payloads open a dialogue, and UI
 * payloads open an editor screen. Heatmap and state payloads are decoded from UTF-8 JSON with
 * Store.GSON, applied to Bridge or ForestBridge, and then refresh whichever matching screen is
 * open. send checks that the server accepts action payloads and caps their size before sending.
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

public final class WhiteoutClientNetwork {
    /**
     * Only static members are used, so no instances are made.
     */
    private WhiteoutClientNetwork() {}

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(ForestGatePayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    // A null or blank id, such as "  ", is dropped without opening anything.
                    if (payload.dialogueId() != null && !payload.dialogueId().isBlank())
                        DialogueManager.open(payload.dialogueId());
                }));
        ClientPlayNetworking.registerGlobalReceiver(WhiteoutUiPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    var client = ctx.client();
                    // Both client fields must be present, or the payload is ignored with no
                    // message.
                    if (client.field_1724 == null || client.field_1687 == null) return;
                    // When method_68878 returns false, a chat message is shown instead and no
                    // screen opens.
                    if (!client.field_1724.method_68878()) {
                        Bridge.message("Whiteout: редакторы доступны только в креативе.");
                        return;
                    }
                    // Bridge.request runs once both checks pass, before the switch, so it runs
                    // even for an unknown screen name.
                    Bridge.request();
                    switch (payload.screen()) {
                        case "plots" -> client.method_1507(new PlotToolsScreen());
                        case "objectives" -> client.method_1507(new ObjectiveEditorScreen());
                        default -> Bridge.message("Whiteout: неизвестный экран редактора: " + payload.screen());
                    }
                }));
        ClientPlayNetworking.registerGlobalReceiver(WhiteoutHeatmapPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    try {
                        // A body of "null" parses to null and keeps the previous
                        // Bridge.heatmapView, but an open PlotToolsScreen still refreshes. A parse
                        // exception skips the refresh and is only logged.
                        HeatmapView view = Store.GSON.fromJson(
                                new String(payload.data(), StandardCharsets.UTF_8),
                                HeatmapView.class);
                        if (view != null) Bridge.heatmapView = view;
                        var client = ctx.client();
                        if (client.field_1755 instanceof PlotToolsScreen plotScreen) plotScreen.refreshHeatmap();
                    } catch (Exception e) { Whiteout.LOG.error("Whiteout heatmap sync failed", e); }
                }));
        ClientPlayNetworking.registerGlobalReceiver(WhiteoutStatePayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> {
                    try {
                        // Both documents are parsed before either is applied, so bad forest JSON
                        // also leaves the store snapshot unapplied.
                        Store.Data data = Store.GSON.fromJson(
                                new String(payload.store(), StandardCharsets.UTF_8),
                                Store.Data.class);
                        ForestStore.Data forest = Store.GSON.fromJson(
                                new String(payload.forest(), StandardCharsets.UTF_8),
                                ForestStore.Data.class);
                        if (data != null) Bridge.applySnapshot(data);
                        if (forest != null) ForestBridge.applySnapshot(forest, payload.forestError());
                        var client = ctx.client();
                        // Open editors pick up the new snapshot; an objective draft is only replaced
                        // when the server sent a message along with it.
                        if (client.field_1755 instanceof ZoneScreen active) active.refresh();
                        // && binds tighter than ||, so this reads "no draft, or a non-blank
                        // message". With a draft and a message of "", the draft is kept.
                        if (client.field_1755 instanceof ObjectiveEditorScreen active && (!active.hasDraft() || payload.message() != null && !payload.message().isBlank())) {
                            active.refreshFromSnapshot();
                        }
                        if (client.field_1755 instanceof ForestScreen active) active.refresh();
                        if (client.field_1755 instanceof PlotToolsScreen active) active.refreshFromSnapshot();
                        // The message goes to chat only after every open screen has refreshed. It
                        // is skipped when there is no message or the client field is null.
                        if (payload.message() != null && !payload.message().isBlank() && client.field_1724 != null) {
                            client.field_1724.method_7353(UiLanguage.text(payload.message()), false);
                        }
                    } catch (Exception e) { Whiteout.LOG.error("Whiteout state sync failed", e); }
                }));
    }

    /**
     * Returns true only when the server side has registered to receive WhiteoutActionPayload.
     */
    public static boolean available() {
        return ClientPlayNetworking.canSend(WhiteoutActionPayload.ID);
    }

    public static void send(String action, String json) {
        if (!available()) {
            Bridge.message("Whiteout: сервер не поддерживает сетевой протокол мода. Проверь одинаковую версию мода на сервере и клиенте.");
            return;
        }
        // A null json is sent as an empty byte array, not as the text "null".
        byte[] payload = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        // The limit of 1,048,576 bytes applies to the encoded bytes, not to characters. For
        // example, 600,000 Cyrillic characters at 2 bytes each make 1,200,000 bytes and are
        // refused.
        if (payload.length > 1024 * 1024) { Bridge.message("Whiteout: слишком большой пакет редактора."); return; }
        ClientPlayNetworking.send(new WhiteoutActionPayload(action, payload));
    }
}
