/*
 * Saves, loads and deletes named checkpoints in the per-server Store for players who pass the
 * creative-mode check. Each public method normalizes the id and fetches the Store. It takes a
 * snapshot into before, changes store.data, and saves through persist(). If the save fails, before
 * goes back into store.data. WhiteoutNetwork.syncAll runs only after a successful change, except
 * that a failed load also syncs after its rollback.
 */
package dev.whiteout;

import dev.whiteout.net.WhiteoutNetwork;

import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class CheckpointService {
	private CheckpointService() {
	}

	public static CheckpointRules.Checkpoint saveCurrent(MinecraftServer server, class_3222 player,
			String rawId) {
		requireEditor(player);
		var id = normalizeId(rawId);
		var store = Store.get(server);
		if (store.error != null) {
			throw new IllegalStateException(store.error);
		}
		// The limit applies only to new ids. With the map already at MAX_CHECKPOINTS entries,
		// saving under an existing id still replaces that entry, while a new id throws.
		if (!store.data.checkpoints.containsKey(id) &&
				store.data.checkpoints.size() >= CheckpointRules.MAX_CHECKPOINTS) {
			throw new IllegalArgumentException("Checkpoint limit: 128");
		}
		var dimension = player.method_51469().method_27983().method_29177().toString();
		var checkpoint = CheckpointRules.capture(id, dimension, player.method_23317(),
				player.method_23318(), player.method_23321(), player.method_36454(),
				player.method_36455(), store.data);
		var before = store.snapshot();
		store.data.checkpoints.put(id, checkpoint);
		try {
			persist(store);
		} catch (RuntimeException exception) {
			store.data = before;
			throw exception;
		}
		WhiteoutNetwork.syncAll(server);
		return checkpoint;
	}

	public static CheckpointRules.Checkpoint load(MinecraftServer server, class_3222 player,
			String rawId) {
		requireEditor(player);
		if (player.method_5765() || player.method_5782()) {
			throw new IllegalArgumentException("Leave the vehicle before loading a checkpoint.");
		}
		var id = normalizeId(rawId);
		var store = Store.get(server);
		if (store.error != null) {
			throw new IllegalStateException(store.error);
		}
		var saved = store.data.checkpoints.get(id);
		if (saved == null) {
			throw new IllegalArgumentException("Unknown checkpoint: " + id);
		}
		// Validation, the dimension lookup and the teleport all use saved.copy(). An unknown id or
		// an unusable dimension ends the call before any state changes.
		var checkpoint = saved.copy();
		checkpoint.validate();
		// method_12829 can return null for text it cannot parse, and that case is handled like a
		// dimension the server lacks.
		var dimensionId = class_2960.method_12829(checkpoint.dimension);
		var world = dimensionId == null ? null
				: server.method_3847(class_5321.method_29179(class_7924.field_41223,
						dimensionId));
		if (world == null) {
			throw new IllegalArgumentException(
					"Checkpoint dimension is unavailable: " + checkpoint.dimension);
		}
		var before = store.snapshot();
		try {
			// The data is restored and saved before the player is moved, so a failed save throws
			// before any teleport. If any step here throws, the catch below brings back before.
			CheckpointRules.restore(store.data, checkpoint);
			persist(store);
			player.method_14251(world, checkpoint.x, checkpoint.y, checkpoint.z, checkpoint.yaw,
					checkpoint.pitch);
			player.method_18799(class_243.field_1353);
			player.field_6037 = true;
			player.field_6017 = 0f;
			player.field_13987.method_14364(new class_2743(player));
			WhiteoutNetwork.syncAll(server);
			return checkpoint;
		} catch (RuntimeException exception) {
			// Roll back to the state before the restore and try to persist it again
			store.data = before;
			try {
				// This save is best effort. Its failure is swallowed, so the caller sees the
				// original exception and not the save error.
				store.save();
			} catch (Exception ignored) {
			}
			WhiteoutNetwork.syncAll(server);
			throw exception;
		}
	}

	public static void delete(MinecraftServer server, class_3222 player, String rawId) {
		requireEditor(player);
		var id = normalizeId(rawId);
		var store = Store.get(server);
		var before = store.snapshot();
		// A null from remove means no checkpoint had this id, so nothing is saved or synced.
		if (store.data.checkpoints.remove(id) == null) {
			throw new IllegalArgumentException("Unknown checkpoint: " + id);
		}
		try {
			persist(store);
		} catch (RuntimeException exception) {
			store.data = before;
			throw exception;
		}
		WhiteoutNetwork.syncAll(server);
	}

	private static void requireEditor(class_3222 player) {
		if (player == null || !player.method_7337()) {
			throw new IllegalArgumentException("Checkpoints are available only in creative mode.");
		}
	}

	private static String normalizeId(String rawId) {
		// A null id becomes the empty string, and trimming makes " camp " and "camp" the same
		// checkpoint. The return value of StoryRules.name is discarded, so only an exception from
		// it changes the outcome.
		var id = rawId == null ? "" : rawId.trim();
		StoryRules.name(id);
		return id;
	}

	private static void persist(Store store) {
		// Save failures, checked or not, are wrapped in IllegalStateException, so the callers'
		// RuntimeException handlers catch them and roll back.
		try {
			store.save();
		} catch (Exception exception) {
			throw new IllegalStateException(
					"Failed to save checkpoint: " + exception.getMessage(), exception);
		}
	}
}
