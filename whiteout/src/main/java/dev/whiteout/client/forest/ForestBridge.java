/*
 * Holds the client's latest Forest Loop snapshot and error text in static fields, and sends editor
 * actions to the server as named messages through WhiteoutClientNetwork.
 */
package dev.whiteout.client.forest;

import dev.whiteout.Store;
import dev.whiteout.client.WhiteoutClientNetwork;
import dev.whiteout.forest.ForestRoute;
import dev.whiteout.forest.ForestStore;

/** Client-side Forest Loop state and editor actions sent to the server. */
public final class ForestBridge {
    public static ForestStore.Data snapshot = new ForestStore.Data();
    public static String error = "";

    private ForestBridge() {}

    public static void applySnapshot(ForestStore.Data copy, String problem) {
        // A null copy keeps the previous snapshot but still replaces the error; a null problem
        // clears the error to "".
        if (copy != null) snapshot = copy;
        error = problem == null ? "" : problem;
    }

    public static void request() { WhiteoutClientNetwork.send("FOREST_REQUEST", ""); }

    public static void save(ForestRoute route, Runnable done) {
        // Validation runs on a copy before sending, so an invalid route throws and nothing is
        // sent; done runs right after the send, not on a server reply.
        ForestRoute copy = Store.GSON.fromJson(Store.GSON.toJson(route), ForestRoute.class); copy.validate();
        WhiteoutClientNetwork.send("FOREST_SAVE", Store.GSON.toJson(copy)); if (done != null) done.run();
    }

    public static void delete(String id) { WhiteoutClientNetwork.send("FOREST_DELETE", id); }

    public static void toggle() { WhiteoutClientNetwork.send("FOREST_TOGGLE", ""); }

    public static void togglePreload() { WhiteoutClientNetwork.send("FOREST_PRELOAD_TOGGLE", ""); }
}
