/*
 * Keeps one persisted power grid per running server: a panel, a generator and a list of lamp
 * blocks, all in a single dimension, plus a one-shot outage event and the quest to restore power.
 * Server hooks feed it. Chunk loads clear the cached power flag, and the end-of-tick handler trips
 * the outage when players enter the trigger sphere. Every 20 ticks it reconciles power and quest
 * progress, block use drives the linker tool and guards linked lamps, and commands edit the
 * configuration. refresh is the central reconcile step: it applies pending restores and outage
 * requests, copies device state into Config, then pushes the resulting power flag to the panel and
 * lamps. A config that failed to load carries configurationError; every editing path refuses it
 * and save never writes it.
 */
package dev.whiteout.power;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.whiteout.ObjectiveRules;
import dev.whiteout.Store;
import dev.whiteout.net.WhiteoutNetwork;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Persisted power grid: one panel, one generator and the linked lamps, plus the
 * outage event and its restoration quest.
 */
public final class GridManager {
	/**
	 * Pretty-printed JSON for the grid file; Gson skips transient fields by default, so the cache,
	 * error and dirty flags below are never written.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Weak keys let a stopped server's config be collected; SERVER_STOPPING also removes it
	 * explicitly after saving. Entries are created lazily by get.
	 */
	private static final Map<MinecraftServer, Config> CONFIGS = new WeakHashMap<>();
	/**
	 * Objective id under which the restoration quest is stored in the shared Store.
	 */
	private static final String QUEST = "whiteout_restore_power";
	private static final String OVERWORLD = "minecraft:overworld";
	/**
	 * One counter for all servers, bumped once per end-of-tick event; it drives the 10-tick
	 * trigger check and the 20-tick refresh and quest cadence.
	 */
	private static int ticks;

	private GridManager() {}

	/**
	 * One linked lamp block as captured at link time. Public fields and the no-argument
	 * constructor let Gson round-trip it.
	 */
	public static final class Fixture {
		public String dimension = OVERWORLD;
		public int x, y, z;
		public String original;
		/**
		 * True for the stock lantern or the mod's linked lantern; such fixtures are swapped
		 * between the two block types rather than toggled in place.
		 */
		public boolean vanilla;
		/**
		 * Sorted map, so the captured property names always serialize in the same order.
		 */
		public Map<String, String> properties = new TreeMap<>();
		public Fixture() {}
		public Fixture(String dim, class_2338 pos, class_2680 state) {
			dimension = dim; x = pos.method_10263(); y = pos.method_10264(); z = pos.method_10260();
			// Registry id of the block at link time; apply and fixturesVerified compare against it
			// to notice that the block was replaced.
			original = class_7923.field_41175.method_10221(state.method_26204()).toString();
			vanilla = state.method_27852(class_2246.field_16541) || state.method_27852(PowerDevices.LINKED_LANTERN);
			state.method_11656().forEach((p, v) -> properties.put(p.method_11899(), v.toString()));
			// A lantern captured while already in its linked form still records the stock lantern
			// id, so both forms share one identity.
			if (vanilla) original = "minecraft:lantern";
		}
		class_2338 pos() { return new class_2338(x, y, z); }
		/**
		 * Exact match on dimension string and all three coordinates; find uses it for lookups.
		 */
		boolean at(String d, class_2338 pos) { return dimension.equals(d) && x == pos.method_10263() && y == pos.method_10264() && z == pos.method_10260(); }
	}

	/**
	 * The whole persisted grid. Device coordinates only count once the matching Bound flag is set,
	 * but chunk-load and refresh read them regardless.
	 */
	public static final class Config {
		public String dimension = OVERWORLD;
		public int panelX = 8311, panelY = 73, panelZ = 8304, generatorX = 8308, generatorY = 64, generatorZ = 8306;
		public boolean panelBound = false, generatorBound = false;
		public List<Fixture> lamps = new ArrayList<>();
		/**
		 * Vanilla fixtures waiting to become stock lanterns again; applyPending drains entries
		 * whose world is processed and whose position is loaded.
		 */
		public List<Fixture> pendingRestores = new ArrayList<>();
		/**
		 * fired latches the outage until a reset; armed is consulted together with CircuitRules by
		 * the tick handler; questDone latches quest completion.
		 */
		public boolean triggerSet = false, fired = false, questDone = false, armed = true;
		/**
		 * Trigger sphere radius in blocks; load rejects values outside 1..64, the same range the
		 * radius command accepts.
		 */
		public int triggerX, triggerY, triggerZ, radius = 3;
		// Optional marked location of the spare fuse; no item is spawned.
		public boolean fuseLocationSet = false;
		public int fuseX, fuseY, fuseZ;
		/**
		 * Outage requests set by trip and persisted, so an outage fired while a device's chunk is
		 * unloaded is applied by refresh once the entity is present.
		 */
		public boolean burntPending = false, generatorStopPending = false;
		/**
		 * Last quest text written; quest compares against it to avoid rewriting the Store with the
		 * same step.
		 */
		public String questStep = "";
		// Derived live-world cache; never persisted.
		public transient Boolean cachedPower;
		/**
		 * Re-entrancy guard for refresh: block updates made during a refresh can reach panelTick,
		 * which would otherwise start a nested refresh.
		 */
		public transient boolean reconciling;
		// Last observed device facts.
		public boolean panelObserved, panelFuse, panelBurnt, generatorObserved, generatorRunning, generatorFueled;
		// Set when the file could not be read; the grid then stays disabled.
		public transient String configurationError;
		/**
		 * Set by block use on a linked lamp; the next end-of-tick event clears it and runs one
		 * refresh.
		 */
		public transient boolean interactionDirty;
		/**
		 * Limits the backup copy in save to once per loaded Config instance.
		 */
		public transient boolean backupCreated;
		/**
		 * A new position object per call, built from the stored coordinates.
		 */
		class_2338 panel() { return new class_2338(panelX, panelY, panelZ); }
		class_2338 generator() { return new class_2338(generatorX, generatorY, generatorZ); }
	}

	/**
	 * Wires all hooks; call once during mod initialization. SERVER_STARTED loads the config
	 * eagerly through get.
	 */
	public static void register() {
		ServerLifecycleEvents.SERVER_STARTED.register(GridManager::get);
		// Removal comes first so a later get reloads from disk; save itself refuses a config that
		// carries a load error.
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> { Config c = CONFIGS.remove(s); if (c != null) save(s, c); });
		ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
			Config c = get(world.method_8503());
			// Chunks of other dimensions cannot hold any device or lamp of this grid.
			if (!c.dimension.equals(world.method_27983().method_29177().toString())) return;
			int cx = chunk.method_12004().field_9181, cz = chunk.method_12004().field_9180;
			// Shifting right by 4 gives the chunk coordinate, flooring for negatives too: 8311 >>
			// 4 is 519, and -1 >> 4 is -1. && binds tighter than ||, so this tests panel chunk or
			// generator chunk.
			boolean affected = (c.panelX >> 4) == cx && (c.panelZ >> 4) == cz || (c.generatorX >> 4) == cx && (c.generatorZ >> 4) == cz;
			// Lamps outside the grid's dimension never match; once affected is true the remaining
			// checks are skipped.
			for (Fixture f : c.lamps) if (!affected && f.dimension.equals(c.dimension) && (f.x >> 4) == cx && (f.z >> 4) == cz) affected = true;
			for (Fixture f : c.pendingRestores) if (!affected && f.dimension.equals(c.dimension) && (f.x >> 4) == cx && (f.z >> 4) == cz) affected = true;
			// Forces the next refresh to re-apply lamp states, so lamps that were unloaded when
			// power last changed catch up.
			if (affected) c.cachedPower = null;
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// ticks % 10 gates the trigger check; the later ticks % 20 test is only reached on
			// these periodic ticks.
			boolean periodic = (++ticks % 10) == 0;
			Config c = CONFIGS.get(server);
			// Runs on every tick, but only for a config already in the map; this path never loads
			// the file.
			if (c != null && c.interactionDirty) { c.interactionDirty = false; refresh(server); }
			if (!periodic) return;
			// On periodic ticks a missing config is loaded, so the grid starts working even
			// without SERVER_STARTED.
			if (c == null) c = get(server);
			if (healthy(c) && c.triggerSet && !c.fired) {
				class_3218 w = world(server, c.dimension);
				List<class_3222> participants = new ArrayList<>();
				if (w != null) for (class_3222 p : w.method_18456()) {
					// Offsets are measured from the block centre. Compared squared against radius
					// squared: with radius 3, an offset of (2, 1, 2) gives 9 and counts, while (2,
					// 2, 2) gives 12 and does not.
					double dx = p.method_23317() - (c.triggerX + 0.5), dy = p.method_23318() - (c.triggerY + 0.5), dz = p.method_23321() - (c.triggerZ + 0.5);
					if (dx * dx + dy * dy + dz * dz <= c.radius * c.radius) participants.add(p);
				}
				boolean inside = !participants.isEmpty();
				// CircuitRules decides the transitions; armed is written and saved only when it
				// changes from false to true, and otherwise entry into the sphere may trip the
				// outage with the gathered participants.
				if (CircuitRules.rearm(c.triggerSet, c.fired, inside) && !c.armed) {
					c.armed = true; save(server, c);
				} else if (CircuitRules.entered(c.triggerSet, c.fired, c.armed, inside)) trip(server, c, participants);
			}
			// Once a second: reconcile devices and lamps first, so quest reads freshly sampled
			// device facts.
			if (ticks % 20 == 0) { refresh(server); quest(server, c); }
		});
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			// The linker item is checked before the side test so it is consumed on the client too,
			// while all linking work runs only on the server.
			if (player.method_5998(hand).method_31574(PowerDevices.CIRCUIT_LINKER)) {
				if (world.field_9236) return class_1269.field_5812;
				return linkerClick((class_3222) player, (class_3218) world, hand, hit.method_17777());
			}
			// Every other client-side use passes through untouched.
			if (world.field_9236) return class_1269.field_5811;
			Config c = get(world.method_8503());
			// Only linked lamps are protected; panels, generators and other blocks fall through to
			// normal handling.
			if (find(c, world.method_27983().method_29177().toString(), hit.method_17777()) != null) {
				// Using an item of type class_1747 against a linked lamp passes through, and power
				// is marked for recomputation.
				if (player.method_5998(hand).method_7909() instanceof class_1747) {
					// Placing a block against a linked lamp is allowed; power is recomputed next tick.
					c.cachedPower = null; c.interactionDirty = true;
					return class_1269.field_5811;
				}
				// Any other use of a linked lamp is consumed, with an action-bar message unless
				// method_7325 holds for the player.
				if (!player.method_7325()) player.method_7353(class_2561.method_43470("Светильник управляется электрощитком"), true);
				return class_1269.field_5812;
			}
			return class_1269.field_5811;
		});
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> commands(dispatcher));
	}

	/**
	 * Returns a validated Config, a default Config when the file is absent, or a disabled Config
	 * carrying configurationError; it never returns null and never writes the grid file.
	 */
	private static Config load(MinecraftServer s) {
		Path file = path(s);
		try {
			// An existing directory or other non-regular path fails closed
			// instead of being treated as a missing configuration.
			if (Files.exists(file) && !Files.isRegularFile(file)) {
				throw new IOException("Path is not a regular file");
			}
			// A missing file is not an error and yields the built-in defaults.
			Config c = Files.isRegularFile(file)
					? GSON.fromJson(Files.readString(file), Config.class)
					: new Config();
			if (c == null) throw new IOException("Empty configuration document");
			// Reject invalid values in an otherwise parseable file: a broken grid
			// stays disabled until the file is repaired.
			if (c.lamps == null || c.pendingRestores == null
					|| class_2960.method_12829(c.dimension) == null) {
				throw new IOException("Invalid Whiteout grid configuration structure");
			}
			// Same bounds as the radius command, so a hand-edited file cannot hold a value the
			// command would refuse.
			if (c.radius < 1 || c.radius > 64) throw new IOException("Invalid event radius");
			// One null entry or unparsable id rejects the whole file rather than dropping that
			// lamp.
			for (Fixture f : c.lamps) {
				if (f == null || class_2960.method_12829(f.dimension) == null
						|| class_2960.method_12829(f.original) == null)
					throw new IOException("Invalid lamp entry");
			}
			for (Fixture f : c.pendingRestores) {
				if (f == null || class_2960.method_12829(f.dimension) == null
						|| class_2960.method_12829(f.original) == null)
					throw new IOException("Invalid pending restoration entry");
			}
			// Guarantees the first refresh treats power as unknown and pushes lamp states.
			c.cachedPower = null;
			return c;
		} catch (Exception ex) {
			// A bad power grid stays off. The original file is never overwritten;
			// a diagnostic copy is attempted and the operator may repair + reload.
			Config disabled = new Config();
			disabled.configurationError = "Невозможно прочитать whiteout-grid.json: " + ex.getMessage();
			try {
				// The millisecond timestamp gives each failure its own copy; Files.copy without
				// options fails rather than replacing an existing target.
				Path backup = file.resolveSibling("whiteout-grid.corrupt-"
						+ Instant.now().toEpochMilli() + ".json");
				Files.copy(file, backup);
				System.err.println("[Whiteout] Grid disabled; original preserved, diagnostic copy: " + backup);
			} catch (IOException copyError) {
				System.err.println("[Whiteout] Cannot copy broken grid: " + copyError);
			}
			System.err.println("[Whiteout] Grid disabled: " + ex);
			return disabled;
		}
	}
	/**
	 * Caches whatever load returns, including a disabled config, so a broken file is read once per
	 * server until reload.
	 */
	private static Config get(MinecraftServer s) { return CONFIGS.computeIfAbsent(s, GridManager::load); }
	/**
	 * The grid file sits in the directory returned for class_5218.field_24188.
	 */
	private static Path path(MinecraftServer s) { return s.method_27050(class_5218.field_24188).resolve("whiteout-grid.json"); }
	/**
	 * Saves the whole config. The full document goes to a sibling temporary file and is then moved
	 * over the target, so a write that fails midway leaves the previous file in place.
	 */
	private static void save(MinecraftServer s, Config c) {
		if (c.configurationError != null) {
			System.err.println("[Whiteout] Refusing to overwrite invalid grid config: " + c.configurationError);
			return;
		}
		try {
			Path file = path(s);
			Files.createDirectories(file.getParent());
			// Copies the existing file aside before this config first overwrites it;
			// REPLACE_EXISTING means each newly loaded config overwrites the previous backup.
			if (!c.backupCreated && Files.isRegularFile(file)) {
				Files.copy(file, file.resolveSibling("whiteout-grid.json.pre-3.6.6.bak"), StandardCopyOption.REPLACE_EXISTING);
				c.backupCreated = true;
			}
			Path tmp = file.resolveSibling("whiteout-grid.json.tmp");
			Files.writeString(tmp, GSON.toJson(c));
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception ex) { System.err.println("[Whiteout] Cannot save grid configuration: " + ex); }
	}
	private static boolean healthy(Config c) { return c.configurationError == null; }
	/**
	 * Editing paths call this first; the linker catches the exception and shows its message in
	 * chat.
	 */
	private static void requireHealthy(Config c) {
		if (!healthy(c)) throw new IllegalArgumentException("Электросеть отключена: повреждён whiteout-grid.json. Исправь файл и выполни /whiteout power reload");
	}

	/**
	 * The file is parsed and validated into a separate object first; only a healthy result
	 * replaces the cached config, so a bad edit leaves the running grid untouched. refresh then
	 * applies the new layout at once.
	 */
	private static int reload(class_2168 src) {
		MinecraftServer server = src.method_9211();
		Config replacement = load(server);
		if (!healthy(replacement)) {
			feedback(src, "Ошибочный конфиг оставлен без изменений. Исправь whiteout-grid.json и повтори reload.");
			return 0;
		}
		CONFIGS.put(server, replacement);
		refresh(server);
		feedback(src, "Конфигурация электросети повторно загружена");
		return 1;
	}

	/**
	 * Null when the id does not parse or the server has no world for that dimension; callers treat
	 * null as not available.
	 */
	private static class_3218 world(MinecraftServer s, String id) {
		class_2960 parsed = class_2960.method_12829(id);
		if (parsed == null) return null;
		return s.method_3847(class_5321.method_29179(class_7924.field_41223, parsed));
	}
	private static boolean matches(class_3218 w, Config c, class_2338 p) { return c.dimension.equals(w.method_27983().method_29177().toString()) && w.method_22340(p); }
	/**
	 * Compares only the fixture's dimension with the world's; the config argument is not read.
	 */
	private static boolean same(class_3218 w, Config c, Fixture f) { return f.dimension.equals(w.method_27983().method_29177().toString()); }
	/**
	 * Linear scan returning the first fixture at that spot.
	 */
	private static Fixture find(Config c, String dimension, class_2338 p) { for (Fixture f : c.lamps) if (f.at(dimension, p)) return f; return null; }

	/** Panel selection stored on the linker item, including its dimension. */
	private static final class Selection {
		final String dim;
		final class_2338 pos;
		Selection(String dim, class_2338 pos) { this.dim = dim; this.pos = pos; }
	}

	/**
	 * Key of the compound written into the linker stack's custom data component.
	 */
	private static final String LINKER_TAG = "WhiteoutSelectedPanel";

	/**
	 * Returns null unless the stack carries the compound with a parsable dimension and all three
	 * integer coordinates; any malformed selection counts as no selection.
	 */
	private static Selection selectedPanel(class_1799 stack) {
		class_9279 component = stack.method_57824(class_9334.field_49628);
		if (component == null) return null;
		class_2487 nbt = component.method_57461();
		if (!nbt.method_10573(LINKER_TAG, 10)) return null;
		class_2487 selected = nbt.method_10562(LINKER_TAG);
		String dim = selected.method_10558("dimension");
		if (class_2960.method_12829(dim) == null || !selected.method_10573("x", 3) || !selected.method_10573("y", 3) || !selected.method_10573("z", 3)) {
			return null;
		}
		return new Selection(dim, new class_2338(selected.method_10550("x"), selected.method_10550("y"), selected.method_10550("z")));
	}

	/**
	 * Keeps the other keys already in the stack's data, replaces only the selection compound, then
	 * stores the component back on the stack.
	 */
	private static void selectPanel(class_1799 stack, String dim, class_2338 pos) {
		class_9279 component = stack.method_57824(class_9334.field_49628);
		class_2487 nbt = component == null ? new class_2487() : component.method_57461();
		class_2487 selected = new class_2487();
		selected.method_10582("dimension", dim);
		selected.method_10569("x", pos.method_10263());
		selected.method_10569("y", pos.method_10264());
		selected.method_10569("z", pos.method_10260());
		nbt.method_10566(LINKER_TAG, selected);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
	}

	/**
	 * A stack without the component has nothing to clear.
	 */
	private static void clearSelection(class_1799 stack) {
		class_9279 component = stack.method_57824(class_9334.field_49628);
		if (component == null) return;
		class_2487 nbt = component.method_57461();
		nbt.method_10551(LINKER_TAG);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
	}

	private static void linkerMessage(class_3222 player, String message) {
		player.method_7353(class_2561.method_43470("[Whiteout] " + message), false);
	}

	/** Circuit linker: click the panel to select it, then the generator and lamps; sneak-click unlinks. */
	private static class_1269 linkerClick(class_3222 player, class_3218 world, class_1268 hand, class_2338 pos) {
		// Only players passing method_5687(2), and not matching method_7325, may link; everyone
		// else gets a message and the use is still consumed.
		if (player.method_7325() || !player.method_5687(2)) {
			linkerMessage(player, "Привязка доступна только оператору карты.");
			return class_1269.field_5812;
		}
		// Clicks on positions that fail the method_22340 check are consumed without any change.
		if (!world.method_22340(pos)) return class_1269.field_5812;
		class_1799 stack = player.method_5998(hand);
		Config c = get(world.method_8503());
		if (!healthy(c)) {
			linkerMessage(player, "Нужно восстановить whiteout-grid.json (power reload).");
			return class_1269.field_5812;
		}
		String dim = world.method_27983().method_29177().toString();
		class_2680 block = world.method_8320(pos);
		boolean panel = block.method_27852(PowerDevices.PANEL);
		boolean generator = block.method_27852(PowerDevices.GENERATOR);

		// A panel click either clears the tool's selection (sneaking) or makes this panel the
		// grid's panel and selects it in the tool.
		if (panel) {
			// Sneaking on a panel only forgets the selection in the tool; the bound grid is left
			// as it is.
			if (player.method_5715()) {
				clearSelection(stack);
				linkerMessage(player, "Выбор щитка в инструменте очищен. Сама цепь сохранена.");
			} else {
				// A grid has one panel and one dimension. A partially configured
				// grid must be cleared explicitly before switching dimensions.
				if ((c.panelBound || c.generatorBound || !c.lamps.isEmpty()) && !c.dimension.equals(dim)) {
					linkerMessage(player, "Цепь находится в другом измерении. Сначала очисти существующие связи командами.");
					return class_1269.field_5812;
				}
				// An empty grid moves to the clicked dimension along with its new panel.
				c.dimension = dim;
				c.panelX = pos.method_10263(); c.panelY = pos.method_10264(); c.panelZ = pos.method_10260();
				c.panelBound = true;
				// Clearing the observed flag withholds power until sampleDevices has seen this
				// panel's entity.
				c.panelObserved = false;
				save(world.method_8503(), c);
				selectPanel(stack, dim, pos);
				refresh(world.method_8503());
				linkerMessage(player, "Щиток выбран: " + dim + " @ " + pos.method_23854() + ". Теперь нажми на генератор и лампы.");
				status(player.method_5671());
			}
			return class_1269.field_5812;
		}

		// Generator and lamp clicks need a panel selected earlier with this same tool.
		Selection selected = selectedPanel(stack);
		if (selected == null) {
			linkerMessage(player, "Сначала нажми этим инструментом на щиток.");
			return class_1269.field_5812;
		}
		// The selection must still match the configured panel, and every device
		// of the grid must be in the grid's dimension.
		if (!c.panelBound || !selected.dim.equals(c.dimension) || !selected.pos.equals(c.panel())) {
			linkerMessage(player, "Выбранный щиток больше не совпадает с настройкой мира. Выбери его заново.");
			return class_1269.field_5812;
		}
		// The clicked block must be in the selected panel's dimension; distance is not checked.
		if (!dim.equals(selected.dim)) {
			linkerMessage(player, "Устройства этой цепи должны находиться в том же измерении (расстояние по координатам не ограничено).");
			return class_1269.field_5812;
		}

		// Sneak unbinds only the generator already bound at this exact spot, keeping its
		// coordinates; a plain click replaces any previously bound generator.
		if (generator) {
			if (player.method_5715()) {
				if (c.generatorBound && c.generator().equals(pos)) {
					c.generatorBound = false;
					save(world.method_8503(), c);
					refresh(world.method_8503());
					linkerMessage(player, "Генератор отвязан. Лампы без питания.");
				} else {
					linkerMessage(player, "Этот генератор не привязан к выбранному щитку.");
				}
			} else {
				c.generatorX = pos.method_10263(); c.generatorY = pos.method_10264(); c.generatorZ = pos.method_10260();
				c.generatorBound = true;
				// Withholds power until this generator's entity has been sampled.
				c.generatorObserved = false;
				save(world.method_8503(), c);
				refresh(world.method_8503());
				linkerMessage(player, "Генератор привязан: " + pos.method_23854() + ". Расстояние не ограничено.");
			}
			status(player.method_5671());
			return class_1269.field_5812;
		}

		// A block that is neither compatible nor already linked is rejected; an already linked
		// block that is no longer compatible can still be unlinked by sneaking.
		if (!compatible(block) && find(c, dim, pos) == null) {
			linkerMessage(player, "Это не генератор и не совместимая лампа. Всего подключено частей: " + c.lamps.size());
			return class_1269.field_5812;
		}
		class_2168 src = player.method_5671();
		// A plain click on an already linked lamp only reports it; sneak-click unlinks.
		if (!player.method_5715() && find(c, dim, pos) != null) {
			linkerMessage(player, "Эта лампа уже подключена к выбранной цепи.");
			status(src);
			return class_1269.field_5812;
		}
		try {
			// Sneak means remove; lamp throws IllegalArgumentException for every refusal, which is
			// shown to the player instead of failing the use.
			lamp(src, pos, !player.method_5715());
			status(src);
		} catch (IllegalArgumentException ex) {
			linkerMessage(player, ex.getMessage());
		}
		return class_1269.field_5812;
	}

	/**
	 * Kind 1 is a panel and 0 a generator, as in checked. Returns null for a null world, an
	 * unloaded spot, another entity type or the wrong kind.
	 */
	private static DeviceEntity device(class_3218 w, class_2338 p, int kind) {
		if (w == null || !w.method_22340(p)) return null;
		return w.method_8321(p) instanceof DeviceEntity e && e.kind() == kind ? e : null;
	}

	/**
	 * Mirrors the loaded panel and generator state into the persisted
	 * configuration; returns whether anything changed.
	 */
	private static boolean sampleDevices(MinecraftServer s, Config c) {
		// Only devices in loaded chunks are sampled; when unloaded, the last observed facts stay
		// in place, so power and quest keep their last known values.
		if (!healthy(c)) return false;
		class_3218 w = world(s, c.dimension);
		if (w == null) return false;
		boolean changed = false;
		if (c.panelBound && w.method_22340(c.panel())) {
			DeviceEntity p = device(w, c.panel(), 1);
			// A bound spot with no matching entity is recorded as unobserved with no fuse and no
			// burn.
			boolean known = p != null, f = known && p.fuse, b = known && p.burnt;
			if (c.panelObserved != known || c.panelFuse != f || c.panelBurnt != b) {
				c.panelObserved = known; c.panelFuse = f; c.panelBurnt = b; changed = true;
			}
		}
		if (c.generatorBound && w.method_22340(c.generator())) {
			DeviceEntity g = device(w, c.generator(), 0);
			boolean known = g != null, working = known && g.active(), hasFuel = known && g.fuel > 0;
			if (c.generatorObserved != known || c.generatorRunning != working || c.generatorFueled != hasFuel) {
				c.generatorObserved = known; c.generatorRunning = working; c.generatorFueled = hasFuel; changed = true;
			}
		}
		// Saves only on a real change, so the once-a-second refresh does not rewrite the file each
		// time.
		if (changed) save(s, c);
		return changed;
	}

	/**
	 * All decisions about supply live in GridStatePolicy; this only gathers the stored facts, and
	 * the server argument is not read.
	 */
	private static boolean powered(MinecraftServer s, Config c) {
		// Power requires both bound devices in a known-good operating state.
		return healthy(c) && GridStatePolicy.supplied(c.panelBound, c.generatorBound,
				c.panelObserved, c.generatorObserved, c.panelFuse, c.panelBurnt,
				c.generatorRunning, c.generatorFueled, c.burntPending,
				c.generatorStopPending);
	}

	/** Called from the panel entity's server tick. */
	public static void panelTick(class_3218 w, DeviceEntity e) {
		Config c = get(w.method_8503());
		if (!healthy(c)) return;
		// A panel that is not the bound one is switched off and never triggers a refresh.
		if (!c.panelBound || !c.dimension.equals(w.method_27983().method_29177().toString())
				|| !c.panel().equals(e.method_11016())) {
			// A panel that is not the bound one never reports power.
			if (e.active()) e.setActive(false);
			return;
		}
		// The bound panel refreshes on each of its ticks; the reconciling flag keeps this from
		// nesting inside another refresh.
		refresh(w.method_8503());
	}

	/**
	 * Order matters: pending restores first, then the one-shot outage requests are applied to the
	 * entities so that sampling sees the burnt fuse and the stopped generator, then power is
	 * computed and pushed to the panel and lamps.
	 */
	public static void refresh(MinecraftServer server) {
		if (server == null) return;
		Config c = get(server);
		// Disabled configs never touch the world, and a call made during a running refresh returns
		// at once.
		if (!healthy(c) || c.reconciling) return;
		c.reconciling = true;
		try {
			class_3218 w = world(server, c.dimension);
			if (w != null) applyPending(w, c);
			// device accepts a null world, so a missing dimension only skips the device steps.
			DeviceEntity panel = device(w, c.panel(), 1);
			// The trigger persists the burnt request; it is applied once the panel is loaded.
			if (panel != null && c.burntPending) {
				// Burning also sets the fuse present, so the panel reads as holding a burnt fuse;
				// the request is cleared and saved in the same step.
				panel.fuse = true; panel.burnt = true; c.burntPending = false; panel.sync(); save(server, c);
			}
			DeviceEntity generator = device(w, c.generator(), 0);
			if (c.generatorStopPending && generator != null) {
				c.generatorStopPending = false; generator.emergencyStop(); save(server, c);
			}
			sampleDevices(server, c);
			boolean want = powered(server, c);
			if (panel != null && panel.active() != want) panel.setActive(want);
			// Lamps are rewritten only when power changes or the cache was cleared. Example: power
			// turns on while a lamp chunk is unloaded, so apply skips that lamp; when the chunk
			// loads, CHUNK_LOAD clears cachedPower and the next refresh lights it.
			if (c.cachedPower == null || c.cachedPower != want) {
				c.cachedPower = want;
				for (Fixture f : c.lamps) { class_3218 fw = world(server, f.dimension); if (fw != null) apply(fw, f, want); }
			}
		} finally {
			c.reconciling = false;
		}
	}
	/**
	 * Unloaded positions are skipped. A stock lantern is always swapped for the linked lantern
	 * with its two copied properties and the new LIT value, a linked lantern only has LIT flipped,
	 * and any other fixture only has field_12548 flipped while its block id still equals the
	 * recorded one.
	 */
	private static void apply(class_3218 w, Fixture f, boolean power) {
		class_2338 pos = f.pos(); if (!w.method_22340(pos)) return;
		class_2680 state = w.method_8320(pos);
		if (f.vanilla) {
			if (state.method_27852(class_2246.field_16541)) {
				class_2680 changed = PowerDevices.LINKED_LANTERN.method_9564()
						.method_11657(class_2741.field_16561, state.method_11654(class_2741.field_16561))
						.method_11657(class_2741.field_12508, state.method_11654(class_2741.field_12508))
						.method_11657(PoweredLantern.LIT, power);
				// The swap happens even when power is false, so after the first apply every
				// vanilla fixture exists as a linked lantern.
				w.method_8652(pos, changed, 3);
			} else if (state.method_27852(PowerDevices.LINKED_LANTERN) && state.method_11654(PoweredLantern.LIT) != power) {
				w.method_8652(pos, state.method_11657(PoweredLantern.LIT, power), 3);
			}
		} else if (class_7923.field_41175.method_10221(state.method_26204()).toString().equals(f.original)
				&& state.method_28498(class_2741.field_12548) && state.method_11654(class_2741.field_12548) != power) {
			w.method_8652(pos, state.method_11657(class_2741.field_12548, power), 3);
		}
	}
	/**
	 * Only a vanilla fixture currently in linked-lantern form is turned back into a stock lantern,
	 * keeping its two copied properties; the LIT value is not carried over.
	 */
	private static void restore(class_3218 w, Fixture f) {
		class_2338 pos = f.pos(); if (!w.method_22340(pos)) return;
		class_2680 current = w.method_8320(pos);
		if (!f.vanilla || !current.method_27852(PowerDevices.LINKED_LANTERN)) return;
		class_2680 vanilla = class_2246.field_16541.method_9564()
				.method_11657(class_2741.field_16561, current.method_11654(class_2741.field_16561))
				.method_11657(class_2741.field_12508, current.method_11654(class_2741.field_12508));
		w.method_8652(pos, vanilla, 3);
	}
	/**
	 * Entries of other dimensions or at unloaded positions stay queued for a later pass; the
	 * iterator allows removal while scanning.
	 */
	private static void applyPending(class_3218 w, Config c) {
		boolean changed = false;
		Iterator<Fixture> it = c.pendingRestores.iterator();
		while (it.hasNext()) {
			Fixture f = it.next();
			if (!same(w, c, f) || !w.method_22340(f.pos())) continue;
			restore(w, f); it.remove(); changed = true;
		}
		if (changed) save(w.method_8503(), c);
	}

	/**
	 * One-shot: fired stays set until a reset. The requests are saved before refresh, so they
	 * survive even when the devices are unloaded and get applied later.
	 */
	private static void trip(MinecraftServer server, Config c, List<class_3222> participants) {
		if (c.fired) return;
		c.fired = true; c.burntPending = true; c.generatorStopPending = true; save(server, c); refresh(server);
		class_3218 w = world(server, c.dimension);
		if (w != null) {
			// Sounds play at the panel and at each participant's position.
			w.method_8396(null, c.panel(), PowerDevices.FAIL, class_3419.field_15245, 1.2f, 0.7f);
			for (class_3222 p : participants) {
				class_2338 ear = p.method_24515();
				w.method_8396(null, ear, class_3417.field_15152.comp_349(), class_3419.field_15250, 1.7f, 1.18f);
				w.method_8396(null, ear, class_3417.field_15081, class_3419.field_15250, 1.35f, 0.75f);
				// Each participant's client is sent an OutageDialogue packet.
				ServerPlayNetworking.send(p, new PowerNetwork.OutageDialogue());
			}
		}
		startQuest(server, c);
		save(server, c);
	}
	/**
	 * Skipped once the quest is done. Defines the objective if absent and turns a completed one
	 * back to inactive so it can start again, then makes it the active objective.
	 */
	private static void startQuest(MinecraftServer server, Config c) {
		if (c.questDone) return;
		try {
			Store store = Store.get(server);
			// On a read failure never edit a fresh default store and overwrite world data.
			if (store.error != null) return;
			Store.Data data = store.data;
			if (!data.objectives.containsKey(QUEST)) ObjectiveRules.define(data.objectives, QUEST, "Восстановить электричество");
			ObjectiveRules.Objective objective = data.objectives.get(QUEST);
			if (objective.status == ObjectiveRules.Status.COMPLETED) objective.status = ObjectiveRules.Status.INACTIVE;
			data.activeObjective = ObjectiveRules.start(data.objectives, data.storyVariables, data.activeObjective, QUEST);
			// The description is set after start, so it replaces whatever text the objective had
			// before.
			objective.description = "Найдите запасной предохранитель в подвале с входом с улицы.";
			// Persists the Store and syncs it to all clients; any exception is logged and the
			// outage itself is unaffected.
			store.save(); WhiteoutNetwork.syncAll(server);
		} catch (Exception ex) { System.err.println("Whiteout grid quest start: " + ex); }
	}
	/**
	 * True as soon as any online player holds FUSE in any inventory slot up to method_5439.
	 */
	private static boolean hasFuse(MinecraftServer s) {
		for (class_3222 p : s.method_3760().method_14571()) {
			for (int i = 0; i < p.method_31548().method_5439(); i++) {
				if (p.method_31548().method_5438(i).method_31574(PowerDevices.FUSE)) return true;
			}
		}
		return false;
	}

	/**
	 * An empty lamp list fails. Every lamp must be loaded and still be its recorded block; vanilla
	 * fixtures accept either lantern form.
	 */
	private static boolean fixturesVerified(MinecraftServer server, Config c) {
		if (c.lamps.isEmpty()) return false;
		for (Fixture f : c.lamps) {
			class_3218 w = world(server, f.dimension);
			if (w == null || !w.method_22340(f.pos())) return false;
			class_2680 state = w.method_8320(f.pos());
			if (f.vanilla) {
				if (!state.method_27852(PowerDevices.LINKED_LANTERN)
						&& !state.method_27852(class_2246.field_16541)) return false;
			} else if (!class_7923.field_41175.method_10221(state.method_26204()).toString().equals(f.original)) return false;
		}
		return true;
	}

	/**
	 * Derives the quest step from the stored device facts in priority order, so the first unmet
	 * condition wins. Example: fuse installed and not burnt, generator fueled but not running,
	 * gives the start-the-generator step.
	 */
	private static void quest(MinecraftServer server, Config c) {
		if (!healthy(c) || !c.fired || c.questDone) return;
		// Quest progress is evaluated only while both device chunks are loaded.
		class_3218 questWorld = world(server, c.dimension);
		// Checked with method_22340 on both device positions.
		if (questWorld == null || !questWorld.method_22340(c.panel()) || !questWorld.method_22340(c.generator())) return;
		// Until both devices have been observed, keep the last quest step instead
		// of rewriting it from unknown device state.
		if (!c.panelObserved || !c.generatorObserved) return;
		String next;
		if (c.burntPending || c.panelBurnt) next = "Извлеките перегоревший предохранитель из щитка";
		else if (!c.panelFuse) next = hasFuse(server) ? "Установите запасной предохранитель в щиток" : "Найдите запасной предохранитель в подвале";
		else if (!c.generatorFueled) next = "Заправьте генератор";
		else if (!c.generatorRunning || c.generatorStopPending) next = "Заведите генератор (три успешных рывка)";
		else if (!GridStatePolicy.questComplete(powered(server, c), c.lamps.size(), fixturesVerified(server, c))) next = "Проверьте привязку электрической цепи";
		else next = "Готово";
		// An unchanged step causes no config or Store writes.
		if (next.equals(c.questStep)) return;
		c.questStep = next;
		// The final step latches questDone, so the quest stops being evaluated.
		if (next.equals("Готово")) c.questDone = true;
		save(server, c);
		try {
			Store store = Store.get(server);
			// A Store with a read error is left alone, as in startQuest.
			if (store.error != null) return;
			Store.Data data = store.data;
			ObjectiveRules.Objective obj = data.objectives.get(QUEST);
			if (obj == null) return;
			// Completion moves the active objective on; otherwise the text is updated only while
			// the objective is active.
			if (c.questDone) data.activeObjective = ObjectiveRules.complete(data.objectives, data.storyVariables, data.activeObjective, QUEST);
			else if (obj.status == ObjectiveRules.Status.ACTIVE) ObjectiveRules.update(data.objectives, data.storyVariables, QUEST, next);
			store.save(); WhiteoutNetwork.syncAll(server);
		} catch (Exception ex) { System.err.println("Whiteout grid quest update: " + ex); }
	}

	private static void feedback(class_2168 src, String message) { src.method_9226(() -> class_2561.method_43470("[Whiteout] " + message), false); }
	/**
	 * Checks the position in the command source's own world and throws with a device-specific
	 * message if no matching entity is there.
	 */
	private static void checked(class_2168 src, class_2338 p, int kind) {
		if (device(src.method_9225(), p, kind) == null) throw new IllegalArgumentException("На этих координатах нет " + (kind == 0 ? "генератора" : "электрощитка") + " Whiteout в загруженном чанке");
	}
	/**
	 * Command path for binding the panel or generator: checks the entity, then the dimension rule,
	 * then stores the position, saves and refreshes.
	 */
	private static int setDevice(class_2168 src, class_2338 p, boolean generator) {
		checked(src, p, generator ? 0 : 1); MinecraftServer s = src.method_9211(); Config c = get(s); requireHealthy(c);
		// The other device and any linked lamps must already be in the caller's dimension. When
		// neither is bound, the grid simply moves to this dimension.
		if (((generator ? c.panelBound : c.generatorBound) || !c.lamps.isEmpty()) && !c.dimension.equals(src.method_9225().method_27983().method_29177().toString())) throw new IllegalArgumentException("Другое устройство цепи привязано в другом измерении");
		// Also moves the grid when nothing else is bound.
		c.dimension = src.method_9225().method_27983().method_29177().toString();
		if (generator) { c.generatorX = p.method_10263(); c.generatorY = p.method_10264(); c.generatorZ = p.method_10260(); c.generatorBound = true; c.generatorObserved = false; }
		else { c.panelX = p.method_10263(); c.panelY = p.method_10264(); c.panelZ = p.method_10260(); c.panelBound = true; c.panelObserved = false; }
		save(s, c); refresh(s); feedback(src, "Устройство привязано: " + p.method_23854()); return 1;
	}

	/**
	 * Stock lantern, linked lantern, or any block whose id starts with furniture:lamp_ and has the
	 * field_12548 property.
	 */
	private static boolean compatible(class_2680 st) {
		String id = class_7923.field_41175.method_10221(st.method_26204()).toString();
		// Furnishing lamps already carry a lit property, which the grid toggles in place.
		return st.method_27852(class_2246.field_16541) || st.method_27852(PowerDevices.LINKED_LANTERN) ||
				(id.startsWith("furniture:lamp_") && st.method_28498(class_2741.field_12548));
	}

	/**
	 * Multipart furnishing lamps are vertically contiguous: collect every block of
	 * the same kind above and below the clicked part, up to 16 in each direction.
	 */
	private static List<class_2338> furnitureParts(class_3218 w, class_2338 p) {
		class_2680 s = w.method_8320(p);
		String id = class_7923.field_41175.method_10221(s.method_26204()).toString();
		class_2769<?> type = s.method_26204().method_9595().method_11663("type");
		// Returns just the clicked spot unless it is a furniture lamp whose type property exists
		// and is not none.
		if (!id.startsWith("furniture:lamp_") || type == null || "none".equals(s.method_11654(type).toString())) return List.of(p);
		List<class_2338> result = new ArrayList<>();
		result.add(p);
		// Downward first, then upward, each stopping at the first spot that is unloaded or a
		// different block. Example: clicking the middle of a three-block lamp gives p, p-1, p+1,
		// so at most 33 positions are returned.
		for (int sign : new int[]{-1, 1}) for (int offset = 1; offset <= 16; offset++) {
			class_2338 q = p.method_10069(0, offset * sign, 0);
			if (!w.method_22340(q) || !w.method_8320(q).method_27852(s.method_26204())) break;
			result.add(q);
		}
		return result;
	}

	/**
	 * Adds or removes all parts of one lamp and returns how many parts changed; every refusal is
	 * an IllegalArgumentException.
	 */
	private static int lamp(class_2168 src, class_2338 pos, boolean add) {
		MinecraftServer server = src.method_9211(); Config c = get(server); requireHealthy(c); class_3218 w = src.method_9225();
		String dim = w.method_27983().method_29177().toString();
		// Lamps belong to the grid's single dimension.
		if (!c.dimension.equals(dim)) throw new IllegalArgumentException("Неправильное измерение");
		// Fixtures are captured from live block states, so the target chunk must be loaded.
		if (!w.method_22340(pos)) throw new IllegalArgumentException("Чанк должен быть загружен");
		// Removal unlinks every linked part of the lamp and skips parts that were not linked;
		// vanilla ones become stock lanterns right away.
		if (!add) {
			int removed = 0;
			for (class_2338 part : furnitureParts(w, pos)) {
				Fixture old = find(c, dim, part);
				if (old == null) continue;
				c.lamps.remove(old); removed++;
				if (old.vanilla) restore(w, old);
			}
			// If no part was linked, the error is raised before anything is saved.
			if (removed == 0) throw new IllegalArgumentException("Светильник не привязан");
			save(server, c); refresh(server); feedback(src, "Отвязано частей: " + removed + "; осталось ламп: " + c.lamps.size()); return removed;
		}
		// All parts are validated before any is added, so a duplicate or incompatible part leaves
		// the lamp list unchanged.
		List<class_2338> parts = furnitureParts(w, pos);
		for (class_2338 part : parts) {
			if (find(c, dim, part) != null) throw new IllegalArgumentException("Одна из частей светильника уже привязана");
			if (!compatible(w.method_8320(part))) throw new IllegalArgumentException("Светильник несовместим");
		}
		for (class_2338 part : parts) {
			c.lamps.add(new Fixture(dim, part, w.method_8320(part)));
		}
		// New parts get the current power state directly; refresh is not called and cachedPower is
		// left as it was.
		save(server, c); for (class_2338 part : parts) apply(w, find(c, dim, part), powered(server, c));
		feedback(src, "Добавлено частей: " + parts.size() + ". Всего: " + c.lamps.size()); return parts.size();
	}

	/**
	 * The reason chain follows the same order as quest: binding, observation, fuse, fuel, then
	 * generator running.
	 */
	private static int status(class_2168 src) {
		MinecraftServer server = src.method_9211(); Config c = get(server);
		world(server, c.dimension);
		if (!healthy(c)) { feedback(src, c.configurationError + " (исправь файл и выполни /whiteout power reload)"); return 0; }
		String reason = !c.panelBound ? "щиток не привязан" : !c.generatorBound ? "генератор не привязан"
				: !c.panelObserved ? "щиток отсутствует или состояние ещё не проверено"
				: !c.generatorObserved ? "генератор отсутствует или состояние ещё не проверено"
				: c.burntPending || c.panelBurnt ? "предохранитель перегорел"
				: !c.panelFuse ? "нет предохранителя" : !c.generatorFueled ? "нет топлива"
				: c.generatorStopPending || !c.generatorRunning ? "генератор не заведён" : "питание есть (последнее подтверждённое состояние устройств)";
		feedback(src, "Ламп: " + c.lamps.size() + "; измерение: " + c.dimension +
				"; щиток " + c.panel().method_23854() + "; генератор " + c.generator().method_23854() + "; " + reason);
		return 1;
	}

	/**
	 * Reports the trigger, whether the outage already happened, and the quest step or completion.
	 */
	private static int eventStatus(class_2168 src) {
		Config c = get(src.method_9211());
		if (!healthy(c)) { feedback(src, c.configurationError); return 0; }
		feedback(src, "Триггер " + (c.triggerSet ? c.dimension + " @ " + c.triggerX + " " + c.triggerY + " " + c.triggerZ + ", r=" + c.radius : "НЕ ЗАДАН") + "; авария " + (c.fired ? "уже была" : "ещё не была") + "; задание " + (c.questDone ? "выполнено" : c.questStep));
		return 1;
	}
	/**
	 * The trigger must lie in the grid's dimension. Setting it clears armed; the tick handler sets
	 * it again only when CircuitRules.rearm reports true.
	 */
	private static int setTrigger(class_2168 src, class_2338 pos) {
		Config c = get(src.method_9211()); requireHealthy(c); if (!c.dimension.equals(src.method_9225().method_27983().method_29177().toString())) throw new IllegalArgumentException("Точка должна быть в измерении электрической цепи");
		c.triggerX = pos.method_10263(); c.triggerY = pos.method_10264(); c.triggerZ = pos.method_10260(); c.triggerSet = true; c.armed = false; save(src.method_9211(), c); feedback(src, "Точка аварии: " + pos.method_23854()); return 1;
	}
	private static int clearTrigger(class_2168 src) {
		// Disables the event but keeps fired, questDone and questStep.
		Config c = get(src.method_9211()); requireHealthy(c); c.triggerSet = false; c.armed = false; c.triggerX = 0; c.triggerY = 0; c.triggerZ = 0;
		save(src.method_9211(), c); feedback(src, "Точка аварии удалена. Событие отключено до /whiteout event setpos. Состояние аварии и задания сохранено."); return 1;
	}
	/**
	 * Clears the outage and its pending requests; questStep is emptied so the next evaluation
	 * writes again. With quest set, the objective goes inactive and stops being the active one.
	 */
	private static int reset(class_2168 src, boolean quest) {
		Config c = get(src.method_9211()); requireHealthy(c); c.fired = false; c.armed = false; c.burntPending = false; c.generatorStopPending = false; c.questStep = "";
		if (quest) {
			c.questDone = false; try {
				Store store = Store.get(src.method_9211()); Store.Data data = store.data; ObjectiveRules.Objective obj = data.objectives.get(QUEST);
				if (obj != null) { obj.status = ObjectiveRules.Status.INACTIVE; if (QUEST.equals(data.activeObjective)) data.activeObjective = ""; store.save(); WhiteoutNetwork.syncAll(src.method_9211()); }
			} catch (Exception ex) { System.err.println("Whiteout grid quest reset: " + ex); }
		}
		save(src.method_9211(), c); feedback(src, quest ? "Авария и задание сброшены (предметы не создавались)" : "Авария сброшена (предохранитель не восстановлен)"); return 1;
	}

	/**
	 * Every subtree requires method_9259(2) on the source. The power and event handlers below call
	 * the static helpers above, which save after each change.
	 */
	private static void commands(CommandDispatcher<class_2168> d) {
		d.register(class_2170.method_9247("whiteout")
				.then(class_2170.method_9247("dialogues").requires(src -> src.method_9259(2)).executes(c -> {
					// Sends an OpenDialogues packet to the calling player; method_9207 supplies
					// that player.
					class_3222 player = c.getSource().method_9207();
					ServerPlayNetworking.send(player, new PowerNetwork.OpenDialogues());
					return 1;
				}))
				.then(class_2170.method_9247("dialogue").requires(src -> src.method_9259(2))
						.then(class_2170.method_9247("play").then(class_2170.method_9244("id", StringArgumentType.greedyString()).executes(c -> {
							// The whole remaining text is the id; play sends false as the packet's
							// second argument and trigger sends true.
							class_3222 player = c.getSource().method_9207();
							ServerPlayNetworking.send(player, new PowerNetwork.PlayDialogue(
									StringArgumentType.getString(c, "id"), false));
							return 1;
						})))
						.then(class_2170.method_9247("trigger").then(class_2170.method_9244("id", StringArgumentType.greedyString()).executes(c -> {
							// Same as play but with the second packet argument set to true.
							class_3222 player = c.getSource().method_9207();
							ServerPlayNetworking.send(player, new PowerNetwork.PlayDialogue(
									StringArgumentType.getString(c, "id"), true));
							return 1;
						}))))
				.then(class_2170.method_9247("power").requires(src -> src.method_9259(2))
						.then(class_2170.method_9247("status").executes(c -> status(c.getSource())))
						.then(class_2170.method_9247("reload").executes(c -> reload(c.getSource())))
						.then(class_2170.method_9247("panel").then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> setDevice(c.getSource(), class_2262.method_48299(c, "pos"), false))))
						.then(class_2170.method_9247("generator").then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> setDevice(c.getSource(), class_2262.method_48299(c, "pos"), true))))
						.then(class_2170.method_9247("lamp")
								.then(class_2170.method_9247("add").then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> lamp(c.getSource(), class_2262.method_48299(c, "pos"), true))))
								.then(class_2170.method_9247("remove").then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> lamp(c.getSource(), class_2262.method_48299(c, "pos"), false))))))
				.then(class_2170.method_9247("event").requires(src -> src.method_9259(2))
						.then(class_2170.method_9247("status").executes(c -> eventStatus(c.getSource())))
						.then(class_2170.method_9247("setpos").executes(c -> setTrigger(c.getSource(), class_2338.method_49638(c.getSource().method_9222()))).then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> setTrigger(c.getSource(), class_2262.method_48299(c, "pos")))))
						.then(class_2170.method_9247("clearpos").executes(c -> clearTrigger(c.getSource())))
						.then(class_2170.method_9247("radius").then(class_2170.method_9244("blocks", IntegerArgumentType.integer(1, 64)).executes(c -> { Config g = get(c.getSource().method_9211()); requireHealthy(g); g.radius = IntegerArgumentType.getInteger(c, "blocks"); save(c.getSource().method_9211(), g); return eventStatus(c.getSource()); })))
						.then(class_2170.method_9247("fusepos").then(class_2170.method_9244("pos", class_2262.method_9698()).executes(c -> { Config g = get(c.getSource().method_9211()); requireHealthy(g); class_2338 p = class_2262.method_48299(c, "pos"); g.fuseLocationSet = true; g.fuseX = p.method_10263(); g.fuseY = p.method_10264(); g.fuseZ = p.method_10260(); save(c.getSource().method_9211(), g); feedback(c.getSource(), "Место запасного предохранителя отмечено: " + p.method_23854() + " (предмет не создаётся)"); return 1; })))
						.then(class_2170.method_9247("reset").executes(c -> reset(c.getSource(), false)))
						.then(class_2170.method_9247("questreset").executes(c -> reset(c.getSource(), true)))));
	}
}
