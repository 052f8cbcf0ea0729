/*
 * Keeps a list of cutscene and story triggers, stores them as JSON in a config file, and fires
 * them from client ticks, entity interactions and named signals. load reads and normalizes the
 * file and rejects duplicate ids. saveAll writes the file, and if the write fails it rolls the
 * list back to the last saved JSON. INSIDE remembers which area triggers the player was last
 * inside, and PENDING holds delay countdowns. A trigger flows through schedule, then PENDING if it
 * has a delay, then launch, then StoryRuntime.fire. Once-only triggers are skipped while their
 * "cutscene_trigger:" key is in Bridge.snapshot.completedEvents.
 */
package dev.whiteout.client.director;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.whiteout.JsonFiles;
import dev.whiteout.StoryRules;
import dev.whiteout.client.Bridge;
import dev.whiteout.client.StoryEffects;
import dev.whiteout.client.StoryRuntime;
import dev.whiteout.client.WhiteoutClientLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_310;

public final class DirectorTriggerManager {
	/**
	 * Area types use the box corners. INTERACT_ENTITY compares target with the entity's
	 * method_5845 value, and SIGNAL compares target with the signal name, both ignoring case.
	 */
	public enum TriggerType { ENTER_BOX, EXIT_BOX, INTERACT_ENTITY, SIGNAL }

	/**
	 * Gson fills these public fields through the implicit no-arg constructor, so any field missing
	 * from the JSON keeps its default here.
	 */
	public static final class Trigger {
		public String id = "trigger";
		public String sceneId = "";
		public TriggerType type = TriggerType.ENTER_BOX;

		public boolean enabled = true;
		public boolean once = true;
		public int delayTicks = 0;

		public String dimension = "minecraft:overworld";
		/**
		 * Corners may be given in any order, because every box test takes the min and max per
		 * axis.
		 */
		public double x1, y1, z1;
		public double x2, y2, z2;
		public String target = "";

		public List<StoryRules.Condition> conditions = new ArrayList<>();
		public List<StoryRules.Action> actions = new ArrayList<>();
		public List<StoryEffects.Effect> effects = new ArrayList<>();

		/**
		 * Throws IllegalArgumentException when a trigger has a Scene ID and also a SCENE or
		 * DIALOGUE effect. The rest of the method fills in defaults rather than rejecting the
		 * trigger.
		 */
		public Trigger normalize() {
			StoryRules.validate(conditions, actions);
			if (effects == null) effects = new ArrayList<>();
			StoryEffects.validate(effects);
			id = clean(id);
			// A non-blank scene id is cleaned, so "intro scene!" becomes "intro_scene_".
			sceneId = sceneId == null || sceneId.isBlank() ? "" : clean(sceneId);
			if (!sceneId.isBlank()) for (var effect : effects) {
				if (effect.type == StoryEffects.Type.SCENE || effect.type == StoryEffects.Type.DIALOGUE)
					throw new IllegalArgumentException("Trigger with Scene ID cannot also contain Dialogue/Scene effect");
			}
			if (type == null) type = TriggerType.ENTER_BOX;
			if (dimension == null || dimension.isBlank()) dimension = "minecraft:overworld";
			if (target == null) target = "";
			// Clamps the delay to the range 0 to 72000 ticks, so -5 becomes 0 and 100000 becomes
			// 72000.
			delayTicks = Math.max(0, Math.min(delayTicks, 72000));
			// A single NaN or infinite coordinate zeroes all six, so no box is left with some
			// corners valid and some invalid.
			for (double value : new double[] { x1, y1, z1, x2, y2, z2 })
				if (!Double.isFinite(value)) { x1 = y1 = z1 = x2 = y2 = z2 = 0D; break; }
			return this;
		}

		/**
		 * Conditions alone do not count as work, so a trigger needs a scene, an action or an
		 * effect before save accepts it.
		 */
		public boolean hasWork() { return !sceneId.isBlank() || actions != null && !actions.isEmpty() || effects != null && !effects.isEmpty(); }

		/**
		 * Point test where the upper bound is exclusive after adding 1. With x1=10 and x2=12 it
		 * accepts 10 <= x < 13.
		 */
		public boolean contains(double x, double y, double z, String dim) {
			if (!areaType() || !Objects.equals(dimension, dim)) return false;
			double minX = Math.min(x1, x2), maxX = Math.max(x1, x2) + 1D;
			double minY = Math.min(y1, y2), maxY = Math.max(y1, y2) + 1D;
			double minZ = Math.min(z1, z2), maxZ = Math.max(z1, z2) + 1D;
			return x >= minX && x < maxX && y >= minY && y < maxY
				&& z >= minZ && z < maxZ;
		}

		/**
		 * Corners are floored to whole blocks before building the class_238, and the Y range comes
		 * from cubeMinY and cubeMaxY. For example, y1=64.5 and y2=64.2 give a Y range from 64 to
		 * 67.
		 */
		public boolean intersects(class_1297 entity, String dim) {
			if (entity == null || !areaType() || !Objects.equals(dimension, dim)) return false;
			double minX = Math.floor(Math.min(x1, x2)), minY = cubeMinY(y1, y2);
			double minZ = Math.floor(Math.min(z1, z2)), maxX = Math.floor(Math.max(x1, x2)) + 1D;
			double maxY = cubeMaxY(y1, y2);
			double maxZ = Math.floor(Math.max(z1, z2)) + 1D;
			return entity.method_5829().method_994(new class_238(minX, minY, minZ, maxX, maxY, maxZ));
		}

		public boolean areaType() { return type == TriggerType.ENTER_BOX || type == TriggerType.EXIT_BOX; }

		/**
		 * Reports only the change of state: an enter box fires on the step from outside to inside,
		 * and an exit box fires on the reverse step.
		 */
		public boolean crossedAreaEdge(boolean wasInside, boolean isInside) {
			if (type == TriggerType.ENTER_BOX) return isInside && !wasInside;
			if (type == TriggerType.EXIT_BOX) return !isInside && wasInside;
			return false;
		}

		private static double cubeMinY(double a, double b) { return Math.min(Math.floor(a), Math.floor(b)); }
		// A flat area (both corners on one block level) is treated as three blocks tall.
		private static double cubeMaxY(double a, double b) {
			// With corners at y 63 and 66 the top is 67. With both at 64 the top is also 67, from
			// the three-block rule.
			double minY = Math.floor(Math.min(a, b)), maxY = Math.floor(Math.max(a, b));
			return minY == maxY ? minY + 3D : maxY + 1D;
		}

		/**
		 * The switch covers every enum constant, so adding a TriggerType without a label will not
		 * compile.
		 */
		public String typeLabel() {
			return switch (type) {
				case ENTER_BOX -> "Вход в область";
				case EXIT_BOX -> "Выход из области";
				case INTERACT_ENTITY -> "ПКМ по NPC/сущности";
				case SIGNAL -> "Сюжетный сигнал";
			};
		}
	}

	/**
	 * A relative path, so it is resolved against the process working directory.
	 */
	private static final Path FILE = Path.of("config", "whiteout", "cutscene_triggers.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final List<Trigger> TRIGGERS = new ArrayList<>();
	private static final Set<String> INSIDE = new HashSet<>();
	private static final Map<String, Integer> PENDING = new HashMap<>();
	/**
	 * Starts as an empty document, so a rollback before any successful load or save restores an
	 * empty list.
	 */
	private static String savedJson = "{\"triggers\":[]}";
	/**
	 * While this is set, saveAll refuses to write, so a file that failed to parse is not
	 * overwritten by the in-memory list.
	 */
	private static String loadError;

	private DirectorTriggerManager() {}

	public static void init() { load(); }

	/**
	 * If loading fails, TRIGGERS keeps its previous contents and only loadError changes. Runtime
	 * state is reset in both cases.
	 */
	public static void load() {
		try {
			Files.createDirectories(FILE.getParent());
			List<Trigger> loaded = new ArrayList<>();
			if (Files.exists(FILE)) {
				Data data = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), Data.class);
				if (data == null || data.triggers == null) throw new IllegalArgumentException("Invalid triggers document");
				Set<String> ids = new HashSet<>();
				for (Trigger trigger : data.triggers) {
					if (trigger == null) continue;
					trigger.normalize();
					// A single duplicate id aborts the whole load instead of dropping one of the
					// copies.
					if (!ids.add(trigger.id)) throw new IllegalArgumentException("Duplicate trigger: " + trigger.id);
					loaded.add(trigger);
				}
			}
			TRIGGERS.clear(); TRIGGERS.addAll(loaded); loadError = null;
			// Records what was loaded as the rollback point for saveAll.
			Data snapshot = new Data(); snapshot.triggers = loaded; savedJson = GSON.toJson(snapshot);
		} catch (Exception e) {
			loadError = e.getMessage();
			WhiteoutClientLog.log("Не удалось загрузить триггеры катсцен: " + e.getMessage());
		}
		resetRuntime();
	}

	/**
	 * Returns false on any failure, including a pending load error. In that case the list is
	 * restored from savedJson, which discards every in-memory edit made since the last good load
	 * or save.
	 */
	public static boolean saveAll() {
		try {
			if (loadError != null) throw new IllegalStateException("Reload repaired cutscene_triggers.json: " + loadError);
			Files.createDirectories(FILE.getParent());
			Data data = new Data(); data.triggers = new ArrayList<>(TRIGGERS);
			String json = GSON.toJson(data);
			JsonFiles.write(FILE, json + "\n");
			savedJson = json;
			return true;
		} catch (Exception e) {
			// Parses fresh Trigger objects, so references callers held to the old objects no
			// longer belong to the list.
			TRIGGERS.clear(); TRIGGERS.addAll(GSON.fromJson(savedJson, Data.class).triggers);
			WhiteoutClientLog.log("Не удалось сохранить триггеры катсцен: " + e.getMessage());
			return false;
		}
	}

	public static List<Trigger> all() { return Collections.unmodifiableList(TRIGGERS); }

	/**
	 * Returns a new list sorted by id, so callers may change it without touching TRIGGERS.
	 */
	public static List<Trigger> forScene(String sceneId) {
		List<Trigger> out = new ArrayList<>();
		for (Trigger t : TRIGGERS) if (Objects.equals(t.sceneId, sceneId)) out.add(t);
		out.sort(Comparator.comparing(t -> t.id));
		return out;
	}

	public static Trigger get(String id) {
		if (id == null) return null;
		for (Trigger t : TRIGGERS) if (t.id.equals(id)) return t;
		return null;
	}

	/**
	 * Replaces any trigger with the same id. The list is changed before writing the file, and
	 * saveAll undoes that change if the write fails.
	 */
	public static boolean save(Trigger trigger) {
		if (trigger == null) return false;
		trigger.normalize();
		if (!trigger.hasWork()) { WhiteoutClientLog.log("Director trigger needs a Scene ID or Story Action: " + trigger.id); return false; }
		// Clears the runtime state for this id, so an edited box or delay starts fresh instead of
		// inheriting an old inside flag or countdown.
		INSIDE.remove(trigger.id);
		PENDING.remove(trigger.id);
		TRIGGERS.removeIf(t -> t.id.equals(trigger.id));
		TRIGGERS.add(trigger);
		return saveAll();
	}

	/**
	 * Completion is reset only after a successful save. A failed save returns false with the
	 * trigger restored by saveAll.
	 */
	public static boolean delete(String id) {
		if (id == null || id.isBlank()) return false;
		boolean removed = TRIGGERS.removeIf(t -> t.id.equals(id));
		INSIDE.remove(id); PENDING.remove(id);
		if (removed && !saveAll()) return false;
		if (removed) resetCompleted(id);
		return removed;
	}

	/**
	 * Builds a box around the player's block. A player at (10,64,-5) gives corners (9,63,-6) and
	 * (11,66,-4), which is 3 blocks wide and 4 tall. Returns null if saving fails.
	 */
	public static Trigger createArea(String sceneId, class_310 client) {
		Trigger t = base(sceneId, "area");
		t.type = TriggerType.ENTER_BOX;
		if (client != null && client.field_1724 != null && client.field_1687 != null) {
			class_2338 p = client.field_1724.method_24515();
			t.dimension = client.field_1687.method_27983().method_29177().toString();
			t.x1 = p.method_10263() - 1; t.y1 = p.method_10264() - 1; t.z1 = p.method_10260() - 1;
			t.x2 = p.method_10263() + 1; t.y2 = p.method_10264() + 2; t.z2 = p.method_10260() + 1;
		}
		if (!save(t)) return null;
		// Clears any completion record left by an earlier trigger that had the same id.
		resetCompleted(t.id);
		return t;
	}

	/**
	 * Uses the same box as createArea, but the trigger fires when the player leaves it.
	 */
	public static Trigger createExitArea(String sceneId, class_310 client) {
		Trigger t = base(sceneId, "exit");
		t.type = TriggerType.EXIT_BOX;
		if (client != null && client.field_1724 != null && client.field_1687 != null) {
			class_2338 p = client.field_1724.method_24515();
			t.dimension = client.field_1687.method_27983().method_29177().toString();
			t.x1 = p.method_10263() - 1; t.y1 = p.method_10264() - 1; t.z1 = p.method_10260() - 1;
			t.x2 = p.method_10263() + 1; t.y2 = p.method_10264() + 2; t.z2 = p.method_10260() + 1;
		}
		if (!save(t)) return null;
		resetCompleted(t.id);
		return t;
	}

	public static Trigger createEntity(String sceneId, class_1297 entity) {
		Trigger t = base(sceneId, "npc");
		t.type = TriggerType.INTERACT_ENTITY;
		// With no entity the target stays blank, and interact treats a blank target as matching
		// every entity.
		if (entity != null) t.target = entity.method_5845();
		if (!save(t)) return null;
		resetCompleted(t.id);
		return t;
	}

	public static Trigger createSignal(String sceneId) {
		Trigger t = base(sceneId, "signal");
		// The default signal name is "story_event", which must match the name given to signal.
		t.type = TriggerType.SIGNAL; t.target = "story_event";
		if (!save(t)) return null;
		resetCompleted(t.id);
		return t;
	}

	/**
	 * Picks the first free id by adding a counter. If "intro_area" is taken, the next id is
	 * "intro_area_2", then "intro_area_3".
	 */
	private static Trigger base(String sceneId, String suffix) {
		Trigger t = new Trigger();
		t.sceneId = sceneId == null ? "" : sceneId;
		String base = clean((t.sceneId.isBlank() ? "scene" : t.sceneId) + "_" + suffix);
		String id = base; int n = 2;
		while (get(id) != null) id = base + "_" + n++;
		t.id = id;
		return t;
	}

	public static void resetRuntime() { INSIDE.clear(); PENDING.clear(); }
	public static int countForScene(String sceneId) { return forScene(sceneId).size(); }

	/**
	 * Returns true when nothing matched. newId is stored as given, without clean.
	 */
	public static boolean renameScene(String oldId, String newId) {
		if (oldId == null || newId == null || oldId.equals(newId)) return true;
		boolean changed = false;
		for (Trigger trigger : TRIGGERS) if (oldId.equals(trigger.sceneId)) { trigger.sceneId = newId; changed = true; }
		return !changed || saveAll();
	}

	/**
	 * Removes the triggers before saving. Runtime state and completion keys are cleared only once
	 * the save succeeds.
	 */
	public static boolean deleteForScene(String sceneId) {
		if (sceneId == null) return true;
		List<String> ids = new ArrayList<>();
		for (Trigger trigger : TRIGGERS) if (sceneId.equals(trigger.sceneId)) ids.add(trigger.id);
		if (ids.isEmpty()) return true;
		TRIGGERS.removeIf(t -> sceneId.equals(t.sceneId));
		if (!saveAll()) return false;
		for (String id : ids) { INSIDE.remove(id); PENDING.remove(id); resetCompleted(id); }
		return true;
	}

	/**
	 * Does nothing while field_1755 is set, a scene is playing, the story runtime is busy or the
	 * recorder is active, so neither countdowns nor box edges advance in those states.
	 */
	public static void tick(class_310 client) {
		if (client == null || client.field_1687 == null || client.field_1724 == null
			|| client.field_1755 != null || DirectorPlayer.playing() || StoryRuntime.busy()
			|| DirectorRecorder.active()) return;

		// Each tick lowers every countdown by one. A delay of 3 is stored as 3, becomes 2 and then
		// 1, and is ready on the third tick.
		if (!PENDING.isEmpty()) {
			String dim = client.field_1687.method_27983().method_29177().toString();
			List<String> ready = new ArrayList<>();
			// Iterates over a copy because the loop removes and replaces entries in PENDING.
			for (Map.Entry<String, Integer> entry : new ArrayList<>(PENDING.entrySet())) {
				Trigger trigger = get(entry.getKey());
				if (trigger == null || !pendingStillValid(trigger, client, dim)) {
					PENDING.remove(entry.getKey()); continue;
				}
				int left = entry.getValue() - 1;
				if (left <= 0) ready.add(entry.getKey());
				else PENDING.put(entry.getKey(), left);
			}
			for (String id : ready) {
				PENDING.remove(id);
				Trigger trigger = get(id);
				if (trigger != null) launch(trigger);
				// Ready ids after the one that started something stay in PENDING with their old
				// count, so they become ready again on a later tick.
				if (DirectorPlayer.playing() || StoryRuntime.busy()) break;
			}
			if (DirectorPlayer.playing() || StoryRuntime.busy() || DirectorRecorder.active()) return;
		}

		String dim = client.field_1687.method_27983().method_29177().toString();
		for (Trigger trigger : TRIGGERS) {
			if (!trigger.areaType()) continue;
			// A failing condition clears the inside flag. If the conditions later become true
			// while the player is already in the box, an enter trigger then fires.
			if (!StoryRules.matches(Bridge.snapshot.storyVariables, trigger.conditions)) { INSIDE.remove(trigger.id); PENDING.remove(trigger.id); continue; }
			// Pending triggers are skipped, so their inside flag is not updated until the
			// countdown ends.
			if (!available(trigger)) continue;
			boolean inside = trigger.intersects(client.field_1724, dim);
			boolean before = INSIDE.contains(trigger.id);
			if (inside) INSIDE.add(trigger.id); else INSIDE.remove(trigger.id);
			if (trigger.crossedAreaEdge(before, inside)) { schedule(trigger); if (DirectorPlayer.playing()) return; }
		}
	}

	/**
	 * Schedules only the first matching trigger in list order and returns true once it has been
	 * scheduled.
	 */
	public static boolean interact(class_1297 entity) {
		if (entity == null || DirectorPlayer.playing()) return false;
		for (Trigger trigger : TRIGGERS) {
			if (available(trigger) && trigger.type == TriggerType.INTERACT_ENTITY
				&& (trigger.target.isBlank() || trigger.target.equalsIgnoreCase(entity.method_5845()))) { schedule(trigger); return true; }
		}
		return false;
	}

	/**
	 * Unlike interact, this schedules every matching trigger until one starts a scene. The name is
	 * trimmed and compared without regard to case.
	 */
	public static boolean signal(String name) {
		if (name == null || name.isBlank() || DirectorPlayer.playing()) return false;
		boolean matched = false;
		for (Trigger trigger : TRIGGERS) {
			if (!available(trigger) || trigger.type != TriggerType.SIGNAL
				|| !trigger.target.equalsIgnoreCase(name.trim())) continue;
			schedule(trigger); matched = true;
			if (DirectorPlayer.playing()) break;
		}
		return matched;
	}

	/**
	 * Like available, but without the PENDING and busy checks, since the trigger is already
	 * counting down. Area triggers also require the player to still be on the firing side of the
	 * box.
	 */
	private static boolean pendingStillValid(Trigger trigger, class_310 client, String dim) {
		if (trigger == null || !trigger.enabled || !trigger.hasWork()
			|| !StoryRules.matches(Bridge.snapshot.storyVariables, trigger.conditions)
			|| trigger.once && Bridge.snapshot.completedEvents.contains(doneKey(trigger.id))) return false;
		if (!trigger.areaType()) return true;
		boolean inside = trigger.intersects(client.field_1724, dim);
		return trigger.type == TriggerType.ENTER_BOX ? inside : !inside;
	}

	/**
	 * Is false while a countdown is running, which prevents scheduling the same trigger twice.
	 */
	private static boolean available(Trigger trigger) {
		if (trigger == null || !trigger.enabled || !trigger.hasWork() || StoryRuntime.busy()
			|| !StoryRules.matches(Bridge.snapshot.storyVariables, trigger.conditions)
			|| PENDING.containsKey(trigger.id)) return false;
		return !trigger.once || !Bridge.snapshot.completedEvents.contains(doneKey(trigger.id));
	}

	private static void schedule(Trigger trigger) {
		if (!available(trigger)) return;
		if (trigger.delayTicks <= 0) launch(trigger);
		else PENDING.put(trigger.id, trigger.delayTicks);
	}

	/**
	 * Triggers with effects first check the effects and the scene, then run the actions, then the
	 * effects, and then play the scene. Without effects, the scene is started by the supplier
	 * passed to fire, and a blank scene id counts as success.
	 */
	private static void launch(Trigger trigger) {
		if (!available(trigger)) return;
		if (!trigger.effects.isEmpty()) {
			// Clearing the inside flag means an enter box the player still occupies can fire again
			// on the next tick.
			if (!StoryEffects.preflight(trigger.effects)) { INSIDE.remove(trigger.id); return; }
			if (!trigger.sceneId.isBlank() && DirectorLibrary.get(trigger.sceneId) == null) {
				Bridge.message("Director trigger: scene not found: " + trigger.sceneId);
				INSIDE.remove(trigger.id); return;
			}
			StoryRuntime.fire(doneKey(trigger.id), trigger.once, trigger.conditions, trigger.actions,
				() -> true, success -> {
					if (!success) { INSIDE.remove(trigger.id); return; }
					if (!StoryEffects.run(trigger.effects)) { INSIDE.remove(trigger.id); return; }
					if (!trigger.sceneId.isBlank() && !DirectorPlayer.playing()) DirectorPlayer.play(trigger.sceneId);
				});
			return;
		}
		StoryRuntime.fire(doneKey(trigger.id), trigger.once, trigger.conditions, trigger.actions,
			() -> trigger.sceneId.isBlank() || !DirectorPlayer.playing() && DirectorPlayer.play(trigger.sceneId),
			success -> { if (!success) INSIDE.remove(trigger.id); });
	}
	/**
	 * Removes the key from the local snapshot and also through Bridge.removeCompletedEvent.
	 */
	public static void resetCompleted(String id) {
		if (id == null || id.isBlank()) return;
		String key = doneKey(id);
		Bridge.snapshot.completedEvents.remove(key);
		Bridge.removeCompletedEvent(key);
	}

	private static String doneKey(String id) { return "cutscene_trigger:" + id; }

	/**
	 * Blank input becomes "trigger". Each run of characters other than letters, digits,
	 * underscores and hyphens becomes one underscore, so "  my scene " becomes "my_scene".
	 */
	private static String clean(String s) {
		if (s == null || s.isBlank()) return "trigger";
		return s.trim().replaceAll("[^\\p{L}\\p{N}_-]+", "_");
	}

	/**
	 * Wrapper that gives the file the shape {"triggers":[...]}.
	 */
	private static final class Data { List<Trigger> triggers = new ArrayList<>(); }
}
