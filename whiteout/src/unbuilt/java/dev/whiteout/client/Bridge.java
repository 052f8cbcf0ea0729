/*
 * Keeps the client's copy of server state in snapshot and turns each UI action into a named
 * operation with an optional string payload, usually JSON, passed to WhiteoutClientNetwork.send.
 * Most requests only send. A few also change local state so the UI reacts before the server
 * replies: batteryTick's predicted drain, removeCompletedEvent, resetEvents and the heatmap calls.
 * applySnapshot later replaces the whole local state, overwriting those predictions.
 */
package dev.whiteout.client;

import com.google.gson.JsonObject;

import dev.whiteout.ObjectiveRules;
import dev.whiteout.Store;
import dev.whiteout.StoryRules;
import dev.whiteout.Zone;
import dev.whiteout.client.director.DirectorTriggerManager;
import dev.whiteout.director.DirectorActors;
import dev.whiteout.plot.HeatmapView;
import dev.whiteout.plot.Plot;
import dev.whiteout.plot.PlotRegion;
import dev.whiteout.plot.PlotTools;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;

/** Local UI snapshot and client→server requests. */
public final class Bridge {

    /**
     * Replaced wholesale by applySnapshot; batteryTick and removeCompletedEvent also edit it in
     * place between snapshots.
     */
    public static Store.Data snapshot = new Store.Data();
    /**
     * heatmapReset replaces this with a fresh instance, and heatmapRecord sets its recording flag.
     */
    public static HeatmapView heatmapView = new HeatmapView();
    /**
     * A full battery, counted in batteryTick calls. It is also the charge assumed for a player
     * with no entry and the divisor for the percentage on the accessory screen.
     */
    public static final int MAX_CHARGE = 1200;

    private Bridge() {
    }

    /** Installs a server snapshot, resetting local story state when the reset epoch changed. */
    public static void applySnapshot(Store.Data copy) {
        // A null snapshot is ignored and the current one is kept. The epoch comparison has to come
        // before the assignment below, because afterwards both sides are the same object.
        if (copy == null) return;
        if (copy.storyResetEpoch != snapshot.storyResetEpoch) {
            // Clears the story, zone-event, objective HUD and director trigger runtimes, so local
            // progress from the old epoch is not carried into the new one.
            StoryRuntime.reset(); ZoneEvents.reset(); ObjectiveHud.reset(); DirectorTriggerManager.resetRuntime();
        }
        snapshot = copy;
    }

    /**
     * op is the request name and json the payload; the one-argument overload sends an empty string
     * as the payload.
     */
    private static void send(String op, String json) { WhiteoutClientNetwork.send(op, json); }
    private static void send(String op) { send(op, ""); }

    public static void request() { send("REQUEST"); }
    public static void teleport(Zone zone) {
        // validate runs on the copy rather than on the zone the caller holds, and it is the copy
        // that gets serialized.
        Zone z = zone.copy();
        z.validate();
        send("TELEPORT_ZONE", Store.GSON.toJson(z));
    }
    public static void save(Zone zone) {
        Zone z = zone.copy();
        z.validate();
        send("SAVE_ZONE", Store.GSON.toJson(z));
    }
    /** Sends the Stamina and creative-battery option choices. */
    public static void survivalOption(boolean stamina, boolean creative) {
        JsonObject o = new JsonObject();
        // The payload is a two-field object, for example {"stamina":true,"creative":false}.
        o.addProperty("stamina", stamina); o.addProperty("creative", creative); send("SURVIVAL_OPTION", o.toString());
    }
    public static void delete(String id) { send("DELETE_ZONE", id); }
    public static void equip() { send("EQUIP"); }

    /**
     * Predicts the local charge drain for the current player and reports the battery tick to the server.
     */
    public static void batteryTick(boolean powered) {
        class_310 c = class_310.method_1551();
        if (powered && c.field_1724 != null) {
            String id = c.field_1724.method_5845();
            // A missing entry counts as full, so a player with no recorded charge starts at 1200
            // and the first powered tick stores 1199.
            int n = snapshot.charge.getOrDefault(id, MAX_CHARGE);
            boolean inf = c.field_1724.method_7337() && snapshot.infiniteBattery.contains(id);
            // Only players in the accessories set drain, never an infinite creative player, and
            // the charge stops at zero: a stored 1 becomes 0, and 0 stays 0.
            if (snapshot.accessories.contains(id) && !inf && n > 0) snapshot.charge.put(id, n - 1);
        }
        // The tick is reported whether or not the lamp is powered or a player exists; only the
        // local prediction above depends on those.
        send("BATTERY_TICK", Boolean.toString(powered));
    }
    public static void replaceBattery() { send("REPLACE_BATTERY"); }
    public static void infinite() { send("INFINITE_BATTERY"); }
    public static void goggles() { send("GOGGLES"); }
    /** Sends one validated copy of a scripted objective. */
    public static void saveObjective(ObjectiveRules.Objective objective) {
        // A Gson round trip builds a separate objective, so validate and serialization work on
        // that instance rather than on the caller's.
        ObjectiveRules.Objective copy = Store.GSON.fromJson(Store.GSON.toJson(objective), ObjectiveRules.Objective.class);
        copy.validate(); send("SAVE_OBJECTIVE", Store.GSON.toJson(copy));
    }
    public static void deleteObjective(String id) { send("DELETE_OBJECTIVE", id); }
    /** Asks the server to apply one objective event. */
    public static void objectiveEvent(ObjectiveRules.Objective objective, ObjectiveRules.Event event) {
        // Uses the same round-trip copy as saveObjective; the validated objective is embedded as a
        // JSON tree next to the event's enum name.
        ObjectiveRules.Objective copy = Store.GSON.fromJson(Store.GSON.toJson(objective), ObjectiveRules.Objective.class);
        copy.validate();
        JsonObject o = new JsonObject();
        o.add("objective", Store.GSON.toJsonTree(copy));
        o.addProperty("event", event.name());
        send("OBJECTIVE_EVENT", o.toString());
    }
    /** Sends an event command for a story objective. */
    public static void storyObjectiveEvent(String id, ObjectiveRules.Event event, String updateText) {
        StoryRules.name(id);
        // A null event fails here before anything is sent, and a null update text is sent as an
        // empty string.
        if (event == null) throw new IllegalArgumentException("Missing objective event");
        JsonObject o = new JsonObject();
        o.addProperty("id", id); o.addProperty("event", event.name());
        o.addProperty("text", updateText == null ? "" : updateText);
        send("STORY_OBJECTIVE_EVENT", o.toString());
    }
    /** Asks the server to reset an objective. */
    public static void resetObjective(ObjectiveRules.Objective objective) {
        // Copied and validated the same way as saveObjective, then sent as the whole objective
        // rather than just its id.
        ObjectiveRules.Objective copy = Store.GSON.fromJson(Store.GSON.toJson(objective), ObjectiveRules.Objective.class);
        copy.validate();
        send("RESET_OBJECTIVE", Store.GSON.toJson(copy));
    }
    public static void eventDone(String key) { send("EVENT_DONE", key); }
    /**
     * The local snapshot drops the key at once, so the UI stops listing it before the next
     * snapshot arrives.
     */
    public static void removeCompletedEvent(String key) { snapshot.completedEvents.remove(key); send("REMOVE_COMPLETED_EVENT", key); }
    /**
     * Unlike removeCompletedEvent, the request goes out first and the local ZoneEvents state for
     * that zone is cleared afterwards.
     */
    public static void resetEvents(String id) { send("RESET_EVENTS", id); ZoneEvents.resetZone(id); }
    /**
     * Null or blank ids are dropped without sending, and others are sent trimmed, so " a " and "a"
     * name the same checkpoint. The load and delete calls below follow the same rule.
     */
    public static void checkpointSave(String id) { if (id != null && !id.isBlank()) send("CHECKPOINT_SAVE", id.trim()); }
    public static void checkpointLoad(String id) { if (id != null && !id.isBlank()) send("CHECKPOINT_LOAD", id.trim()); }
    public static void checkpointDelete(String id) { if (id != null && !id.isBlank()) send("CHECKPOINT_DELETE", id.trim()); }
    /** Commits a Condition/Action rule to the server. */
    public static void storyCommit(String key, boolean once, List<StoryRules.Condition> conditions,
                                   List<StoryRules.Action> actions) {
        // Unlike the zone and objective requests, the conditions and actions are serialized as
        // given, with no copy or validation.
        JsonObject o = new JsonObject();
        o.addProperty("key", key); o.addProperty("once", once);
        o.add("conditions", Store.GSON.toJsonTree(conditions)); o.add("actions", Store.GSON.toJsonTree(actions));
        send("STORY_COMMIT", o.toString());
    }

    public static void savePlot(Plot plot, String originalId) {
        Plot copy = plot.copy();
        copy.validate();
        JsonObject o = new JsonObject();
        o.add("plot", Store.GSON.toJsonTree(copy));
        // A null originalId is sent as empty, the same as the one-argument overload does.
        o.addProperty("originalId", originalId == null ? "" : originalId);
        send("SAVE_PLOT", o.toString());
    }
    public static void savePlot(Plot plot) { savePlot(plot, ""); }
    public static void deletePlot(String id) { send("DELETE_PLOT", id); }
    public static void plotMove(PlotRegion source, class_2338 target, boolean clear) {
        JsonObject o = new JsonObject();
        o.add("source", Store.GSON.toJsonTree(source));
        // The target is flattened to x, y and z fields, while the source region keeps its Gson
        // shape.
        o.addProperty("x", target.method_10263()); o.addProperty("y", target.method_10264()); o.addProperty("z", target.method_10260());
        o.addProperty("clear", clear);
        send("PLOT_MOVE", o.toString());
    }
    public static void plotSwap(PlotRegion a, PlotRegion b) {
        JsonObject o = new JsonObject(); o.add("a", Store.GSON.toJsonTree(a)); o.add("b", Store.GSON.toJsonTree(b));
        send("PLOT_SWAP", o.toString());
    }
    public static void plotHealForest(PlotRegion region) { send("PLOT_HEAL_FOREST", Store.GSON.toJson(region)); }
    public static void plotMassApply(String master, PlotRegion source, Set<String> excluded) {
        JsonObject o = new JsonObject(); o.addProperty("master", master); o.add("source", Store.GSON.toJsonTree(source)); o.add("excluded", Store.GSON.toJsonTree(excluded));
        send("PLOT_MASS_APPLY", o.toString());
    }
    public static void plotSync(String master, Set<String> excluded) {
        JsonObject o = new JsonObject(); o.addProperty("master", master); o.add("excluded", Store.GSON.toJsonTree(excluded));
        send("PLOT_SYNC", o.toString());
    }
    public static void snowNaturalize(PlotRegion region, PlotTools.SnowSettings snow) {
        // The all flag separates a single-region request from snowNaturalizeAll, which uses the
        // same PLOT_SNOW op but sends master and excluded instead of region.
        JsonObject o = new JsonObject(); o.addProperty("all", false); o.add("region", Store.GSON.toJsonTree(region)); o.add("settings", Store.GSON.toJsonTree(snow));
        send("PLOT_SNOW", o.toString());
    }
    public static void snowNaturalizeAll(String master, Set<String> excluded, PlotTools.SnowSettings snow) {
        JsonObject o = new JsonObject(); o.addProperty("all", true); o.addProperty("master", master); o.add("excluded", Store.GSON.toJsonTree(excluded)); o.add("settings", Store.GSON.toJsonTree(snow));
        send("PLOT_SNOW", o.toString());
    }
    /** Requests vegetation naturalization for a plot region. */
    public static void vegetationNaturalize(PlotRegion region, PlotTools.VegetationSettings vegetation) {
        // Uses the same all-flag split as the snow requests, here under PLOT_VEGETATION.
        JsonObject o = new JsonObject(); o.addProperty("all", false); o.add("region", Store.GSON.toJsonTree(region)); o.add("settings", Store.GSON.toJsonTree(vegetation));
        send("PLOT_VEGETATION", o.toString());
    }
    /** Requests mass vegetation naturalization against a master plot. */
    public static void vegetationNaturalizeAll(String master, Set<String> excluded, PlotTools.VegetationSettings vegetation) {
        JsonObject o = new JsonObject(); o.addProperty("all", true); o.addProperty("master", master); o.add("excluded", Store.GSON.toJsonTree(excluded)); o.add("settings", Store.GSON.toJsonTree(vegetation));
        send("PLOT_VEGETATION", o.toString());
    }
    /** Starts or stops heatmap recording. */
    public static void heatmapRecord(boolean start) { heatmapView.recording = start; send("HEATMAP_RECORD", start ? "start" : "stop"); }
    /**
     * The old view object is dropped entirely, including the recording flag set by heatmapRecord.
     */
    public static void heatmapReset() { send("HEATMAP_RESET"); heatmapView = new HeatmapView(); }
    /**
     * A null plot id goes out as an empty payload.
     */
    public static void heatmapRequest(String plotId) { send("HEATMAP_REQUEST", plotId == null ? "" : plotId); }
    /** Sends a point pair to the server for a distance measurement. */
    public static void poiDistance(String plotId, String dimension, class_2338 a, class_2338 b) {
        JsonObject o = new JsonObject(); o.addProperty("plot", plotId); o.addProperty("dimension", dimension);
        // Both points are flattened to six integer fields, ax to az and bx to bz.
        o.addProperty("ax", a.method_10263()); o.addProperty("ay", a.method_10264()); o.addProperty("az", a.method_10260()); o.addProperty("bx", b.method_10263()); o.addProperty("by", b.method_10264()); o.addProperty("bz", b.method_10260());
        send("POI_DISTANCE", o.toString());
    }
    public static void plotUndo() { send("PLOT_UNDO"); }
    /** Sends a command for the server to run; the client never executes it itself. */
    public static void serverCommand(String command) { if (command != null && !command.isBlank()) send("SERVER_COMMAND", command); }
    /** Starts a server-side actor session for the given token. */
    public static void actorBegin(java.util.UUID token) { if (token != null) send("ACTOR_BEGIN", token.toString()); }
    /** Releases the actor session for the given token. */
    public static void actorStop(java.util.UUID token) { if (token != null) send("ACTOR_STOP", token.toString()); }
    /** Sends one actor command for the given session. */
    public static void actorCommand(java.util.UUID token, String dimension, java.util.UUID actor,
                                    dev.whiteout.director.DirectorActors.Action action, class_243 point,
                                    float speed, int duration) {
        // Returns silently, sending nothing, when the token, actor or action is null.
        if (token == null || actor == null || action == null) return;
        JsonObject o = new JsonObject(); o.addProperty("token", token.toString()); o.addProperty("dimension", dimension);
        o.addProperty("actor", actor.toString()); o.addProperty("action", action.name()); o.addProperty("x", point.field_1352);
        o.addProperty("y", point.field_1351); o.addProperty("z", point.field_1350); o.addProperty("speed", speed); o.addProperty("duration", duration);
        send("ACTOR_COMMAND", o.toString());
    }
    /** Sends an EasyNPC action to the server. */
    public static void easyNpc(String uuid, String action, String value, boolean loop) {
        // Null strings become empty fields, so the payload always carries all four keys.
        JsonObject o = new JsonObject(); o.addProperty("uuid", uuid == null ? "" : uuid); o.addProperty("action", action == null ? "" : action);
        o.addProperty("value", value == null ? "" : value); o.addProperty("loop", loop); send("EASY_NPC", o.toString());
    }

    public static void message(String s) {
        class_310 c = class_310.method_1551();
        // The chat line is queued through the client's execute, so callers on other threads can
        // use this method; it is dropped if no player exists when the task runs.
        c.execute(() -> { if (c.field_1724 != null) c.field_1724.method_7353(UiLanguage.text(s), false); });
    }
}
