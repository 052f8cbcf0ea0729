/*
 * Runs the checkpoint commands save, load and delete for creative-mode players on top of Store and
 * CheckpointRules. Each command checks the player, trims and validates the id, changes store.data,
 * saves through persist and then calls WhiteoutNetwork.syncAll. load copies and validates the
 * stored checkpoint, resolves its dimension first, and reinstates a snapshot of the previous data
 * if restoring, saving or moving the player throws.
 */
package dev.whiteout;

import dev.whiteout.net.WhiteoutNetwork;

import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/** Saves, loads and deletes checkpoints for players in creative mode. */
public final class CheckpointService {
  private CheckpointService() {}

  public static CheckpointRules.Checkpoint saveCurrent(MinecraftServer server, class_3222 player, String rawId) {
    requireEditor(player); String id = normalizeId(rawId); Store store = Store.get(server); if (store.error != null) throw new IllegalStateException(store.error);
    // Overwriting an existing id is allowed at the limit; only a new id when 128 checkpoints exist
    // is refused.
    if (!store.data.checkpoints.containsKey(id) && store.data.checkpoints.size() >= CheckpointRules.MAX_CHECKPOINTS) throw new IllegalArgumentException("Checkpoint limit: " + CheckpointRules.MAX_CHECKPOINTS);
    String dim = player.method_51469().method_27983().method_29177().toString();
    // capture validates, so an invalid id or story state throws before anything is put in the map
    // or saved.
    CheckpointRules.Checkpoint checkpoint = CheckpointRules.capture(id, dim, player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455(), store.data);
    store.data.checkpoints.put(id, checkpoint); persist(store); WhiteoutNetwork.syncAll(server); return checkpoint;
  }

  public static CheckpointRules.Checkpoint load(MinecraftServer server, class_3222 player, String rawId) {
    // Refuses the load, with the vehicle message, when either of these player checks is true.
    requireEditor(player); if (player.method_5765() || player.method_5782()) throw new IllegalArgumentException("Leave the vehicle before loading a checkpoint.");
    String id = normalizeId(rawId); Store store = Store.get(server); if (store.error != null) throw new IllegalStateException(store.error);
    CheckpointRules.Checkpoint found = store.data.checkpoints.get(id);
    if (found == null) throw new IllegalArgumentException("Unknown checkpoint: " + id);
    // Working on a copy keeps the stored checkpoint separate from the state that restore writes
    // into the live data.
    found = found.copy(); found.validate();
    // Resolve before mutating any Whiteout state so an unavailable dimension cannot roll state back without a position.
    class_2960 dimension = class_2960.method_12829(found.dimension);
    // An unparseable dimension id yields null here and so a null level, giving the same error as
    // an unknown dimension.
    class_3218 level = dimension == null ? null : server.method_3847(class_5321.method_29179(class_7924.field_41223, dimension));
    if (level == null) throw new IllegalArgumentException("Checkpoint dimension is unavailable: " + found.dimension);

    // The snapshot is taken before restore so the catch block can reinstate the previous data.
    Store.Data before = store.snapshot();
    try {
      CheckpointRules.restore(store.data, found); persist(store);
      // The player is moved into the resolved level at the saved coordinates and rotation only
      // after state is restored and saved; a throw from here still reverts the state.
      player.method_48105(level, found.x, found.y, found.z, Set.of(), found.yaw, found.pitch, false);
      player.method_18799(class_243.field_1353); player.field_6037 = true; player.field_6017 = 0.0; player.field_13987.method_14364(new class_2743(player));
      WhiteoutNetwork.syncAll(server); return found;
    } catch (RuntimeException e) {
      // Roll back to the snapshot and save it best-effort.
      store.data = before; try { store.save(); } catch (Exception ignored) { /* Original failure has priority */ }
      // Syncing after the rollback gives clients the reverted state before the original exception
      // is rethrown.
      WhiteoutNetwork.syncAll(server); throw e;
    }
  }

  public static void delete(MinecraftServer server, class_3222 player, String rawId) {
    requireEditor(player); String id = normalizeId(rawId); Store store = Store.get(server);
    // remove returns null for an unknown id, which throws before anything is saved.
    if (store.data.checkpoints.remove(id) == null) throw new IllegalArgumentException("Unknown checkpoint: " + id);
    persist(store); WhiteoutNetwork.syncAll(server);
  }

  private static void requireEditor(class_3222 player) {
    // A null player gets the same creative-mode message.
    if (player == null || !player.method_68878()) throw new IllegalArgumentException("Checkpoints are available only in creative mode.");
  }

  private static String normalizeId(String raw) {
    // Trims, then lets StoryRules.name validate the result, so " camp " becomes "camp".
    String id = raw == null ? "" : raw.trim(); StoryRules.name(id); return id;
  }

  private static void persist(Store store) {
    // Any save failure becomes an IllegalStateException that keeps the cause; in load this is a
    // RuntimeException, so it triggers the rollback.
    try { store.save(); } catch (Exception e) { throw new IllegalStateException("Failed to save checkpoint: " + e.getMessage(), e); }
  }
}
