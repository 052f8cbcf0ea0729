/*
 * Keeps per-entity story NPC entries (enabled flag, dialogue id, display name) in
 * config/whiteout/story_npcs.json, keyed by the lowercased string from method_5845. ENTRIES is the
 * working map that lookups and edits use, and SAVED mirrors the last successful load or save. When
 * a save fails, ENTRIES is rolled back to SAVED. When a load fails, loadError blocks every save
 * until a later load succeeds, so the unreadable file is not overwritten. enable and setDialogue
 * first ask DialogueManager for a script and store nothing if it cannot then be found by id.
 */
package dev.whiteout.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.whiteout.JsonFiles;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1297;

public final class StoryNpcRegistry {
    private static final Path FILE = Path.of("config", "whiteout", "story_npcs.json");
    /**
     * Iteration order is insertion order, so saved files list entities in the order they were
     * first added or loaded.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    private static final Map<String, Entry> SAVED = new LinkedHashMap<>();
    /**
     * Non-null only after a failed load; save() checks it before writing.
     */
    private static String loadError;

    public record Entry(boolean enabled, String dialogue, String name) {
    }

    private StoryNpcRegistry() {
    }

    public static void init() {
        load();
    }

    public static void load() {
        Map<String, Entry> loaded = new LinkedHashMap<>();
        try {
            Files.createDirectories(FILE.getParent());
            if (!Files.exists(FILE)) {
                // CREATE_NEW makes this fail rather than overwrite if the file appears between the
                // exists check and the write; the failure is then reported like any load error.
                Files.writeString(FILE, "{\n  \"npcs\": {}\n}\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE_NEW);
            }
            // A root that is not a JSON object throws here, so the load is aborted and the maps
            // keep their previous contents.
            JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject npcs = root.has("npcs") && root.get("npcs").isJsonObject()
                    ? root.getAsJsonObject("npcs")
                    : new JsonObject();
            for (Map.Entry<String, JsonElement> e : npcs.entrySet()) {
                // Non-object values are skipped silently instead of failing the whole load.
                if (!e.getValue().isJsonObject())
                    continue;
                JsonObject o = e.getValue().getAsJsonObject();
                // A missing "enabled" key counts as enabled.
                boolean enabled = !o.has("enabled") || o.get("enabled").getAsBoolean();
                String dialogue = get(o, "dialogue", "");
                String name = get(o, "name", "");
                // Keys differing only in case collapse into one entry, and the later one in the
                // file wins.
                loaded.put(e.getKey().toLowerCase(Locale.ROOT), new Entry(enabled, dialogue, name));
            }
            // Both maps are replaced only after the whole file parsed, so a partial parse never
            // leaves a half-filled registry.
            ENTRIES.clear();
            ENTRIES.putAll(loaded);
            SAVED.clear();
            SAVED.putAll(loaded);
            loadError = null;
        } catch (Exception e) {
            loadError = e.getMessage();
            WhiteoutClientLog.log("Не удалось загрузить story_npcs.json: " + e.getMessage());
        }
    }

    public static boolean isStoryNpc(class_1297 entity) {
        Entry e = entry(entity);
        return e != null && e.enabled();
    }

    public static Entry entry(class_1297 entity) {
        if (entity == null)
            return null;
        // Lowercased the same way as the keys written by load, enable and disable.
        return ENTRIES.get(entity.method_5845().toLowerCase(Locale.ROOT));
    }

    public static String dialogueFor(class_1297 entity) {
        Entry e = entry(entity);
        return e != null && e.enabled() ? e.dialogue() : "";
    }

    public static String enable(class_1297 entity) {
        if (entity == null)
            return "";
        String uuid = entity.method_5845().toLowerCase(Locale.ROOT);
        String name = entity.method_5477().getString();
        Entry old = ENTRIES.get(uuid);
        // An existing non-blank dialogue id is kept; otherwise a fresh id is built from the name
        // and key.
        String dialogue = old != null && !old.dialogue().isBlank() ? old.dialogue() : defaultDialogueId(name, uuid);
        DialogueManager.Script script = DialogueManager.ensureScript(dialogue, name);
        if (DialogueManager.findById(script.id()) == null)
            return "";
        ENTRIES.put(uuid, new Entry(true, dialogue, name));
        // On failure save() has already restored ENTRIES, so the new entry is dropped and ""
        // signals failure.
        if (!save())
            return "";
        return dialogue;
    }

    public static void disable(class_1297 entity) {
        if (entity == null)
            return;
        String uuid = entity.method_5845().toLowerCase(Locale.ROOT);
        Entry old = ENTRIES.get(uuid);
        if (old == null) {
            // An unknown entity still gets a stored entry with an empty dialogue, so its disabled
            // state persists.
            ENTRIES.put(uuid, new Entry(false, "", entity.method_5477().getString()));
        } else {
            ENTRIES.put(uuid, new Entry(false, old.dialogue(), old.name()));
        }
        save();
    }

    public static void setEnabled(class_1297 entity, boolean enabled) {
        if (enabled)
            enable(entity);
        else
            disable(entity);
    }

    public static void setDialogue(class_1297 entity, String dialogue) {
        if (entity == null)
            return;
        String id = dialogue == null ? "" : dialogue.trim();
        if (id.isBlank())
            id = defaultDialogueId(entity.method_5477().getString(), entity.method_5845());
        String uuid = entity.method_5845().toLowerCase(Locale.ROOT);
        DialogueManager.Script script = DialogueManager.ensureScript(id, entity.method_5477().getString());
        if (DialogueManager.findById(script.id()) == null)
            return;
        ENTRIES.put(uuid, new Entry(true, id, entity.method_5477().getString()));
        save();
    }

    public static boolean save() {
        try {
            if (loadError != null)
                throw new IllegalStateException("Reload repaired story_npcs.json: " + loadError);
            Files.createDirectories(FILE.getParent());
            JsonObject root = new JsonObject();
            JsonObject npcs = new JsonObject();
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                Entry value = e.getValue();
                JsonObject o = new JsonObject();
                o.addProperty("enabled", value.enabled());
                o.addProperty("dialogue", value.dialogue());
                o.addProperty("name", value.name());
                npcs.add(e.getKey(), o);
            }
            root.add("npcs", npcs);
            JsonFiles.write(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n");
            SAVED.clear();
            // SAVED now equals what was written and becomes the rollback point for the next failed
            // save.
            SAVED.putAll(ENTRIES);
            return true;
        } catch (Exception e) {
            ENTRIES.clear();
            ENTRIES.putAll(SAVED);
            WhiteoutClientLog.log("Не удалось сохранить story_npcs.json: " + e.getMessage());
            return false;
        }
    }

    private static String defaultDialogueId(String name, String uuid) {
        // Worked example: name "Old Man!" becomes "old man!", then "old_man_" after runs of other
        // characters are replaced, then "old_man" after edge underscores are trimmed; key
        // "ab12cd34-…" gives tail "ab12cd", so the id is "old_man_ab12cd".
        String base = name == null ? "npc" : name.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}_-]+", "_")
                .replaceAll("^_+|_+$", "");
        if (base.isBlank())
            base = "npc";
        // Keys shorter than six characters once dashes are removed are used whole.
        String tail = uuid == null ? "story"
                : uuid.replace("-", "").substring(0, Math.min(6, uuid.replace("-", "").length()));
        return base + "_" + tail;
    }

    /**
     * Returns the fallback when the key is absent or null, or when getAsString throws (for example
     * on an object or array).
     */
    private static String get(JsonObject o, String key, String fallback) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
