/*
 * Client-side calls become an operation name plus a payload, and all of them pass through the
 * private send(String, String). Payloads are built in one of four ways: as plain strings, as
 * compact JSON from a JsonObject, as Store.GSON output, or empty. Zones, plots and objectives are
 * validated on a copy before they are serialized. Two static fields, snapshot and heatmapView,
 * hold shared client state that other classes read. A few methods also change that state locally
 * without waiting for the server: batteryTick, removeCompletedEvent, resetEvents, heatmapRecord
 * and heatmapReset.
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

/**
 * Client-side entry point: each method sends an operation name and a string payload through
 * WhiteoutClientNetwork.send. snapshot holds the latest state received.
 */
public final class Bridge {
    /**
     * applySnapshot swaps in a whole new object here, so any edit made locally in place is
     * overwritten once the next copy is applied. This covers the charge drain in batteryTick and
     * the key removal in removeCompletedEvent.
     */
    public static Store.Data snapshot = new Store.Data();
    /**
     * heatmapRecord sets the recording flag on the current view. heatmapReset replaces the view
     * entirely, so recording reverts to whatever a fresh HeatmapView starts with.
     */
    public static HeatmapView heatmapView = new HeatmapView();
    /**
     * Full battery measured in drain steps. batteryTick takes one unit per draining call, so a
     * full charge lasts 1200 calls, and AccessoryScreen divides by this value to show a percent.
     */
    public static final int MAX_CHARGE = 1200;
    private Bridge() {}
    /**
     * A null copy is ignored. Local story, zone-event, objective HUD and director runtime state is
     * cleared only when storyResetEpoch changes, so ordinary updates keep that progress.
     */
    public static void applySnapshot(Store.Data copy) {
        if (copy == null) return;
        // The comparison is made against the snapshot held before the swap. The very first copy
        // therefore triggers the resets only if its epoch differs from the one in the default new
        // Store.Data().
        if (copy.storyResetEpoch != snapshot.storyResetEpoch) {
            StoryRuntime.reset();
            ZoneEvents.reset();
            ObjectiveHud.reset();
            DirectorTriggerManager.resetRuntime();
        }
        snapshot = copy;
    }
    /**
     * Single funnel for every outgoing message. The one-argument overload below sends an empty
     * payload.
     */
    private static void send(String operation, String payload) { WhiteoutClientNetwork.send(operation, payload); }
    private static void send(String name) { send(name, ""); }
    public static void request() { send("REQUEST"); }
    /**
     * validate runs on the result of copy(), not on the zone passed in.
     */
    public static void teleport(Zone zone) { Zone z = zone.copy(); z.validate(); send("TELEPORT_ZONE", Store.GSON.toJson(z)); }
    /**
     * Works like teleport and differs only in the operation name. The validated copy is
     * serialized, never the argument itself.
     */
    public static void save(Zone zone) { Zone z = zone.copy(); z.validate(); send("SAVE_ZONE", Store.GSON.toJson(z)); }
    /**
     * Sends compact JSON with two boolean fields. For example, survivalOption(true, false) sends
     * {"stamina":true,"creative":false}.
     */
    public static void survivalOption(boolean requireStamina, boolean creative) {
        JsonObject object = new JsonObject();
        object.addProperty("stamina", requireStamina);
        object.addProperty("creative", creative);
        send("SURVIVAL_OPTION", object.toString());
    }
    /**
     * The id goes out unchanged as the payload, with no null check, blank check or trimming,
     * unlike the checkpoint methods.
     */
    public static void delete(String id) { send("DELETE_ZONE", id); }
    public static void equip() { send("EQUIP"); }
    /**
     * This mirrors the drain locally so the HUD moves before the next snapshot. A missing entry
     * starts at MAX_CHARGE, so the first tick stores 1199. The value never goes below 0 and is
     * untouched without an accessory or with infinite battery. The tick is sent even when drain is
     * false.
     */
    public static void batteryTick(boolean drain) {
        class_310 client = class_310.method_1551();
        // Without drain, or without a local player, the local charge is left alone, but the tick
        // message below is still sent.
        if (drain && client.field_1724 != null) {
            String id = client.field_1724.method_5845();
            // Charge is keyed by the player's string id from method_5845. The infinite and
            // accessory checks below use the same key.
            int local = snapshot.charge.getOrDefault(id, MAX_CHARGE);
            boolean infinite = client.field_1724.method_68878() && snapshot.infiniteBattery.contains(id);
            // All three conditions must hold. For example, a stored 0 stays 0, and a player
            // missing from accessories keeps its value even when drain is true.
            if (snapshot.accessories.contains(id) && !infinite && local > 0) snapshot.charge.put(id, local - 1);
        }
        send("BATTERY_TICK", Boolean.toString(drain));
    }
    public static void replaceBattery() { send("REPLACE_BATTERY"); }
    public static void infinite() { send("INFINITE_BATTERY"); }
    public static void goggles() { send("GOGGLES"); }
    public static void saveObjective(ObjectiveRules.Objective objective) {
        // The Gson round trip builds a separate object, so validate never touches the caller's
        // objective.
        ObjectiveRules.Objective copy = Store.GSON.fromJson(Store.GSON.toJson(objective), ObjectiveRules.Objective.class);
        copy.validate();
        send("SAVE_OBJECTIVE", Store.GSON.toJson(copy));
    }
    public static void deleteObjective(String id) { send("DELETE_OBJECTIVE", id); }
    public static void objectiveEvent(ObjectiveRules.Objective objective, ObjectiveRules.Event event) {
        // event.name() is read directly, so a null event throws here, before anything is sent.
        ObjectiveRules.Objective copy = Store.GSON.fromJson(Store.GSON.toJson(objective), ObjectiveRules.Objective.class);
        copy.validate();
        JsonObject object = new JsonObject();
        object.add("objective", Store.GSON.toJsonTree(copy));
        object.addProperty("event", event.name());
        send("OBJECTIVE_EVENT", object.toString());
    }
    public static void storyObjectiveEvent(String id, ObjectiveRules.Event event, String text) {
        StoryRules.name(id);
        // StoryRules.name(id) runs first, so the id is handled before the event is checked for
        // null.
        if (event == null) throw new IllegalArgumentException("Missing objective event");
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("event", event.name());
        // A null text is sent as "" so the field is always present.
        object.addProperty("text", text == null ? "" : text);
        send("STORY_OBJECTIVE_EVENT", object.toString());
    }
    public static void resetObjective(ObjectiveRules.Objective objective) {
        ObjectiveRules.Objective copy = Store.GSON.fromJson(Store.GSON.toJson(objective), ObjectiveRules.Objective.class);
        copy.validate();
        send("RESET_OBJECTIVE", Store.GSON.toJson(copy));
    }
    /**
     * Unlike removeCompletedEvent, this changes no local state; only the key is sent.
     */
    public static void eventDone(String key) { send("EVENT_DONE", key); }
    /**
     * The key is dropped locally at once; the next applied snapshot replaces the set anyway.
     */
    public static void removeCompletedEvent(String key) {
        // The local set changes before the request goes out, so the HUD can drop the event right
        // away.
        snapshot.completedEvents.remove(key);
        send("REMOVE_COMPLETED_EVENT", key);
    }
    public static void resetEvents(String zone) {
        // The request is sent first, and only then are the zone's local events cleared through
        // ZoneEvents.resetZone.
        send("RESET_EVENTS", zone);
        ZoneEvents.resetZone(zone);
    }

    public static void checkpointSave(String id) {
        // Null or blank ids send nothing; others are trimmed, so " a " becomes "a".
        if (id != null && !id.isBlank()) send("CHECKPOINT_SAVE", id.trim());
    }

    /**
     * Uses the same null, blank and trim rule as checkpointSave.
     */
    public static void checkpointLoad(String id) {
        if (id != null && !id.isBlank()) send("CHECKPOINT_LOAD", id.trim());
    }

    /**
     * Uses the same null, blank and trim rule as checkpointSave.
     */
    public static void checkpointDelete(String id) {
        if (id != null && !id.isBlank()) send("CHECKPOINT_DELETE", id.trim());
    }
    /**
     * key is sent without any check. The conditions and actions lists are embedded as JSON trees
     * rather than as strings.
     */
    public static void storyCommit(String key, boolean once, List<StoryRules.Condition> conditions, List<StoryRules.Action> actions) {
        JsonObject object = new JsonObject();
        object.addProperty("key", key); object.addProperty("once", once);
        object.add("conditions", Store.GSON.toJsonTree(conditions)); object.add("actions", Store.GSON.toJsonTree(actions));
        send("STORY_COMMIT", object.toString());
    }
    public static void savePlot(Plot plot, String originalId) {
        // validate runs on the copy, so the caller's plot is not passed to it.
        Plot copy = plot.copy();
        copy.validate();
        JsonObject object = new JsonObject();
        object.add("plot", Store.GSON.toJsonTree(copy));
        // A null originalId becomes "". The one-argument overload always passes "".
        object.addProperty("originalId", originalId == null ? "" : originalId);
        send("SAVE_PLOT", object.toString());
    }
    public static void savePlot(Plot plot) { savePlot(plot, ""); }
    public static void deletePlot(String id) { send("DELETE_PLOT", id); }
    /**
     * The destination is flattened into three integer fields. For example, block (10, 64, -3)
     * becomes "x":10,"y":64,"z":-3 next to the serialized source region.
     */
    public static void plotMove(PlotRegion source, class_2338 destination, boolean clear) {
        JsonObject object = new JsonObject(); object.add("source", Store.GSON.toJsonTree(source));
        object.addProperty("x", destination.method_10263()); object.addProperty("y", destination.method_10264());
        object.addProperty("z", destination.method_10260()); object.addProperty("clear", clear);
        send("PLOT_MOVE", object.toString());
    }
    /**
     * The regions are stored under "a" and "b" in argument order.
     */
    public static void plotSwap(PlotRegion a, PlotRegion b) {
        JsonObject object = new JsonObject(); object.add("a", Store.GSON.toJsonTree(a)); object.add("b", Store.GSON.toJsonTree(b));
        send("PLOT_SWAP", object.toString());
    }
    public static void plotHealForest(PlotRegion region) { send("PLOT_HEAL_FOREST", Store.GSON.toJson(region)); }
    /**
     * The excluded set is embedded as a JSON array alongside the master id and the source region.
     */
    public static void plotMassApply(String master, PlotRegion source, Set<String> excluded) {
        JsonObject object = new JsonObject(); object.addProperty("master", master);
        object.add("source", Store.GSON.toJsonTree(source)); object.add("excluded", Store.GSON.toJsonTree(excluded));
        send("PLOT_MASS_APPLY", object.toString());
    }
    public static void plotSync(String master, Set<String> excluded) {
        JsonObject object = new JsonObject(); object.addProperty("master", master);
        object.add("excluded", Store.GSON.toJsonTree(excluded)); send("PLOT_SYNC", object.toString());
    }
    /**
     * PLOT_SNOW carries two payload shapes. With "all" false it has a region and no master or
     * excluded; snowNaturalizeAll sets "all" true and sends master and excluded instead.
     */
    public static void snowNaturalize(PlotRegion region, PlotTools.SnowSettings settings) {
        JsonObject object = new JsonObject();
        object.addProperty("all", false); object.add("region", Store.GSON.toJsonTree(region));
        object.add("settings", Store.GSON.toJsonTree(settings));
        send("PLOT_SNOW", object.toString());
    }
    public static void snowNaturalizeAll(String sourcePlot, Set<String> excluded, PlotTools.SnowSettings settings) {
        JsonObject object = new JsonObject();
        object.addProperty("all", true); object.addProperty("master", sourcePlot);
        object.add("excluded", Store.GSON.toJsonTree(excluded));
        object.add("settings", Store.GSON.toJsonTree(settings));
        send("PLOT_SNOW", object.toString());
    }
    /**
     * Follows the same two-shape rule as the snow methods, keyed on "all", under the operation
     * PLOT_VEGETATION.
     */
    public static void vegetationNaturalize(PlotRegion region, PlotTools.VegetationSettings settings) {
        JsonObject object = new JsonObject();
        object.addProperty("all", false); object.add("region", Store.GSON.toJsonTree(region));
        object.add("settings", Store.GSON.toJsonTree(settings));
        send("PLOT_VEGETATION", object.toString());
    }
    public static void vegetationNaturalizeAll(String sourcePlot, Set<String> excluded, PlotTools.VegetationSettings settings) {
        JsonObject object = new JsonObject();
        object.addProperty("all", true); object.addProperty("master", sourcePlot);
        object.add("excluded", Store.GSON.toJsonTree(excluded));
        object.add("settings", Store.GSON.toJsonTree(settings));
        send("PLOT_VEGETATION", object.toString());
    }
    public static void heatmapRecord(boolean enabled) {
        // The local flag changes before the server answers.
        heatmapView.recording = enabled;
        send("HEATMAP_RECORD", enabled ? "start" : "stop");
    }
    public static void heatmapReset() {
        // The reset request goes out before the local view is replaced.
        send("HEATMAP_RESET");
        // The view is replaced with a new empty one after the request is sent.
        heatmapView = new HeatmapView();
    }
    /**
     * A null plotId is sent as an empty payload.
     */
    public static void heatmapRequest(String plotId) {
        send("HEATMAP_REQUEST", plotId == null ? "" : plotId);
    }
    /**
     * Both points are flattened into six integer fields: ax, ay, az for a and bx, by, bz for b.
     * They sit next to the plot id and the dimension, which are sent as given.
     */
    public static void poiDistance(String plotId, String dimension, class_2338 a, class_2338 b) {
        JsonObject object = new JsonObject(); object.addProperty("plot", plotId); object.addProperty("dimension", dimension);
        object.addProperty("ax", a.method_10263()); object.addProperty("ay", a.method_10264()); object.addProperty("az", a.method_10260());
        object.addProperty("bx", b.method_10263()); object.addProperty("by", b.method_10264()); object.addProperty("bz", b.method_10260());
        send("POI_DISTANCE", object.toString());
    }
    /**
     * Carries no payload.
     */
    public static void plotUndo() { send("PLOT_UNDO"); }
    public static void serverCommand(String command) {
        // Null or blank commands send nothing. Any other command is sent untrimmed, unlike
        // checkpoint ids.
        if (command != null && !command.isBlank()) send("SERVER_COMMAND", command);
    }
    /**
     * A null token sends nothing here and in actorStop. Otherwise the token goes out in UUID
     * string form.
     */
    public static void actorBegin(UUID token) { if (token != null) send("ACTOR_BEGIN", token.toString()); }
    public static void actorStop(UUID token) { if (token != null) send("ACTOR_STOP", token.toString()); }
    public static void actorCommand(UUID token, String dimension, UUID actor, DirectorActors.Action action,
            class_243 target, float speed, int ticks) {
        // A null token, actor or action returns without sending. target is read directly, so it
        // must not be null.
        if (token == null || actor == null || action == null) return;
        JsonObject object = new JsonObject();
        object.addProperty("token", token.toString());
        object.addProperty("dimension", dimension);
        object.addProperty("actor", actor.toString());
        object.addProperty("action", action.name());
        // The three target components are written under x, y and z.
        object.addProperty("x", target.field_1352);
        object.addProperty("y", target.field_1351);
        object.addProperty("z", target.field_1350);
        object.addProperty("speed", speed);
        // The ticks parameter is sent under the field name "duration", not "ticks".
        object.addProperty("duration", ticks);
        send("ACTOR_COMMAND", object.toString());
    }
    public static void easyNpc(String uuid, String action, String value, boolean loop) {
        // Null strings become "" so every field is present.
        JsonObject object = new JsonObject(); object.addProperty("uuid", uuid == null?"":uuid);
        object.addProperty("action", action == null?"":action);
        object.addProperty("value", value == null?"":value);
        // loop is always sent as a boolean, so this payload has four fields in every case.
        object.addProperty("loop", loop); send("EASY_NPC", object.toString());
    }
    /**
     * Runs on the client thread. The message is dropped if there is no player when it runs.
     */
    public static void message(String text) { class_310 client = class_310.method_1551(); client.execute(() -> { if (client.field_1724 != null) client.field_1724.method_7353(UiLanguage.text(text), false); }); }
}
