/*
 * Loads, caches, edits and saves the dialogue scripts kept in a JSON file under the config folder,
 * and opens the dialogue screen for one of them. load() parses the file into Script, Line, Choice
 * and AutoReply records, and toJson() writes the same shape back. saveScript() rewrites one entry
 * in place, so other dialogues and other root keys survive. Scripts are found by id, or for an
 * entity by registry link, UUID, name or alias. The open methods record the active script id and
 * entity in static state that DialogueScreen can read back and resetSession() clears.
 */
package dev.whiteout.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import dev.whiteout.JsonFiles;
import dev.whiteout.Store;
import dev.whiteout.StoryRules;
import dev.whiteout.power.StoryDialogueHud;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Static-only holder; the private constructor below prevents instances.
 */
public final class DialogueManager {
    private static final Path FILE = Path.of("config", "whiteout", "dialogues.json");
    /**
     * Keyed by script id in file order, so every lookup that scans values returns the earliest
     * matching script.
     */
    private static final Map<String, Script> SCRIPTS = new LinkedHashMap<>();
    /**
     * Session state set by the open methods and cleared only by resetSession(); openFor is the
     * only method that sets a non-null entity.
     */
    private static String activeId;
    private static class_1297 activeEntity;

    private DialogueManager() {}
    public static void init() { load(); }
    /**
     * Scripts are built into a fresh map and swapped in only at the end, so any exception, from
     * I/O, parsing, readList or validation, leaves the previous SCRIPTS untouched and is only
     * logged.
     */
    public static void load() {
        Map<String, Script> loaded = new LinkedHashMap<>();
        try {
            Files.createDirectories(FILE.getParent());
            // CREATE_NEW writes the example file only when none exists, so a user's edited file is
            // never overwritten.
            if (!Files.exists(FILE)) Files.writeString(FILE, exampleJson(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing or non-object "dialogues" key yields an empty object, and the swap at the
            // end then clears every loaded script.
            JsonObject dialogues = root.has("dialogues") && root.get("dialogues").isJsonObject() ? root.getAsJsonObject("dialogues") : new JsonObject();
            for (var entry : dialogues.entrySet()) {
                if (!entry.getValue().isJsonObject()) continue;
                JsonObject obj = entry.getValue().getAsJsonObject();
                List<String> aliases = stringList(obj, "aliases");
                List<String> npcUuids = stringList(obj, "npc_uuids");
                // A single "npc_uuid" key is accepted alongside the "npc_uuids" array and appended
                // to it; toJson writes back only the array form.
                if (obj.has("npc_uuid")) npcUuids.add(obj.get("npc_uuid").getAsString());
                List<Line> lines = new ArrayList<>();
                if (obj.has("lines") && obj.get("lines").isJsonArray()) {
                    for (JsonElement e : obj.getAsJsonArray("lines")) {
                        if (!e.isJsonObject()) continue;
                        JsonObject line = e.getAsJsonObject();
                        List<Choice> choices = new ArrayList<>();
                        if (line.has("choices") && line.get("choices").isJsonArray()) for (JsonElement ce : line.getAsJsonArray("choices")) {
                            if (!ce.isJsonObject()) continue; JsonObject c = ce.getAsJsonObject();
                            // A key that is present but not an array makes readList throw, which
                            // aborts the whole load rather than just this choice.
                            List<StoryRules.Condition> conditions = readList(c, "conditions", new TypeToken<List<StoryRules.Condition>>(){}.getType());
                            List<StoryRules.Action> actions = readList(c, "actions", new TypeToken<List<StoryRules.Action>>(){}.getType());
                            List<StoryEffects.Effect> effects = readList(c, "effects", new TypeToken<List<StoryEffects.Effect>>(){}.getType());
                            boolean once = getBool(c, "once", false);
                            // Both validate calls run before the choice is added, so whatever they
                            // throw also aborts the load.
                            StoryRules.validate(conditions, actions);
                            StoryEffects.validate(effects);
                            // Missing keys fall back to "..." text, next -1, and empty dialogue
                            // and command strings.
                            choices.add(new Choice(get(c, "text", "..."), getInt(c, "next", -1), get(c, "dialogue", ""), get(c, "command", ""), conditions, actions, effects, once));
                        }
                        AutoReply autoReply = null;
                        // An "auto_reply" object takes precedence; the flat
                        // "prewritten_reply"/"reply_*" keys are read only when it is absent, and a
                        // blank text in either form leaves autoReply null.
                        if (line.has("auto_reply") && line.get("auto_reply").isJsonObject()) {
                            JsonObject autoJson = line.getAsJsonObject("auto_reply");
                            String text = get(autoJson, "text", "");
                            // The delay defaults to 24 ticks and is clamped at 0, so
                            // "delay_ticks": -5 becomes 0.
                            if (!text.isBlank()) autoReply = new AutoReply(text, Math.max(0, getInt(autoJson, "delay_ticks", 24)), getInt(autoJson, "next", -1), get(autoJson, "dialogue", ""), get(autoJson, "command", ""));
                        } else if (line.has("prewritten_reply")) {
                            String text = get(line, "prewritten_reply", "");
                            if (!text.isBlank()) autoReply = new AutoReply(text, Math.max(0, getInt(line, "reply_delay_ticks", 24)), getInt(line, "reply_next", -1), get(line, "reply_dialogue", ""), get(line, "reply_command", ""));
                        }
                        // The speaker falls back from the line, to the script's own "speaker", to
                        // the dialogue key itself; the color default is parsed to 0xFFD77CFF.
                        lines.add(new Line(get(line, "speaker", get(obj, "speaker", entry.getKey())), get(line, "text", ""), get(line, "avatar", "?"), parseColor(get(line, "color", "#D77CFF")), get(line, "source", "npc"), get(line, "channel", ""), choices, autoReply));
                    }
                }
                // A script whose lines are all missing or invalid is dropped rather than stored
                // empty.
                if (!lines.isEmpty()) loaded.put(entry.getKey(), new Script(entry.getKey(), aliases, npcUuids, lines));
            }
            SCRIPTS.clear(); SCRIPTS.putAll(loaded);
        } catch (Exception e) { WhiteoutClientLog.log("Не удалось загрузить dialogues.json: " + e.getMessage()); }
    }
    /**
     * Unlike open(), this sets the screen directly through method_1507 instead of routing through
     * StoryDialogueHud, and it keeps the entity as the active one.
     */
    public static boolean openFor(class_1297 entity) { Script script = findFor(entity); if (script == null) return false; activeId = script.id(); activeEntity = entity; class_310.method_1551().method_1507(new DialogueScreen(script, entity)); return true; }
    public static boolean open(String id) { Script script = findById(id); if (script == null) return false; activeId = script.id(); activeEntity = null; StoryDialogueHud.route(class_310.method_1551(), new DialogueScreen(script, null)); return true; }
    /**
     * holdTicks is clamped to at least 1, so 0 or a negative value becomes 1.
     */
    public static boolean openDirector(String id, int holdTicks) { Script script = findById(id); if (script == null) return false; activeId = script.id(); activeEntity = null; StoryDialogueHud.route(class_310.method_1551(), new DialogueScreen(script, null, Math.max(1, holdTicks))); return true; }
    public static List<Script> scripts() { return List.copyOf(SCRIPTS.values()); }
    /**
     * Exact key lookup comes first; only then does a case-insensitive scan run, returning the
     * first script in file order whose id matches.
     */
    public static Script findById(String id) { if (id == null) return null; Script direct = SCRIPTS.get(id); if (direct != null) return direct; for (var script : SCRIPTS.values()) if (script.id().equalsIgnoreCase(id)) return script; return null; }

    /**
     * Returns the script with the given id; if none exists, creates one with a single
     * placeholder line and saves it.
     */
    public static Script ensureScript(String id, String speaker) {
        // A null or blank id becomes "story", so ensureScript(null, null) yields a script named
        // "story" with speaker "story".
        String clean = id == null ? "" : id.trim();
        if (clean.isBlank()) clean = "story";
        Script existing = findById(clean);
        if (existing != null) return existing;

        String who = speaker == null || speaker.isBlank() ? clean : speaker;
        List<Line> lines = new ArrayList<>();
        // The placeholder line uses the same color, 0xFFD77CFF, and "npc" source that load() uses
        // as defaults.
        lines.add(new Line(who, "Новая сюжетная реплика.", firstLetter(who), 0xFFD77CFF, "npc", "", new ArrayList<>(), null));
        Script created = new Script(clean, new ArrayList<>(), new ArrayList<>(), lines);
        saveScript(created);
        return created;
    }

    /**
     * The file is read, one entry is replaced and the whole root is written back, so other
     * dialogues and unknown root keys are kept; the cache is updated only after the write
     * succeeds.
     */
    public static boolean saveScript(Script script) {
        if (script == null || script.id() == null || script.id().isBlank()) return false;
        try {
            Files.createDirectories(FILE.getParent());
            JsonObject root;
            // An unparsable or non-object file throws here, is caught below and logged, and
            // returns false without writing anything.
            if (Files.exists(FILE)) root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            else root = new JsonObject();
            JsonObject dialogues = root.has("dialogues") && root.get("dialogues").isJsonObject() ? root.getAsJsonObject("dialogues") : new JsonObject();
            dialogues.add(script.id(), toJson(script));
            root.add("dialogues", dialogues);
            JsonFiles.write(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n");
            SCRIPTS.put(script.id(), script);
            return true;
        } catch (Exception e) {
            WhiteoutClientLog.log("Не удалось сохранить диалог " + script.id() + ": " + e.getMessage());
            return false;
        }
    }

    private static JsonObject toJson(Script script) {
        JsonObject obj = new JsonObject();
        JsonArray aliases = new JsonArray();
        for (String s : script.aliases()) aliases.add(s);
        obj.add("aliases", aliases);
        JsonArray uuids = new JsonArray();
        for (String s : script.npcUuids()) uuids.add(s);
        obj.add("npc_uuids", uuids);
        JsonArray lines = new JsonArray();
        for (Line line : script.lines()) {
            JsonObject l = new JsonObject();
            l.addProperty("speaker", line.speaker());
            l.addProperty("text", line.text());
            l.addProperty("avatar", line.avatar());
            // Alpha is stripped before formatting, so 0xFFD77CFF becomes "#D77CFF"; parseColor
            // restores full alpha when the file is loaded again.
            l.addProperty("color", String.format("#%06X", line.color() & 0xFFFFFF));
            // "npc" is omitted because load() defaults a missing source to "npc", so the value
            // round-trips unchanged.
            if (line.source() != null && !line.source().isBlank() && !"npc".equalsIgnoreCase(line.source())) l.addProperty("source", line.source());
            if (line.channel() != null && !line.channel().isBlank()) l.addProperty("channel", line.channel());
            if (line.choices() != null && !line.choices().isEmpty()) {
                JsonArray cs = new JsonArray();
                for (Choice c : line.choices()) {
                    // A next of -1 or lower is omitted, matching load()'s default of -1.
                    JsonObject co = new JsonObject(); co.addProperty("text", c.text()); if (c.next() >= 0) co.addProperty("next", c.next());
                    if (c.dialogue() != null && !c.dialogue().isBlank()) co.addProperty("dialogue", c.dialogue());
                    if (c.command() != null && !c.command().isBlank()) co.addProperty("command", c.command());
                    if (c.once()) co.addProperty("once", true);
                    if (c.conditions() != null && !c.conditions().isEmpty()) co.add("conditions", dev.whiteout.Store.GSON.toJsonTree(c.conditions()));
                    if (c.actions() != null && !c.actions().isEmpty()) co.add("actions", dev.whiteout.Store.GSON.toJsonTree(c.actions()));
                    if (c.effects() != null && !c.effects().isEmpty()) co.add("effects", dev.whiteout.Store.GSON.toJsonTree(c.effects()));
                    cs.add(co);
                }
                l.add("choices", cs);
            }
            // Replies are always written in the "auto_reply" object form, so a line loaded from
            // "prewritten_reply" keys is converted when it is saved.
            if (line.autoReply() != null && line.autoReply().text() != null && !line.autoReply().text().isBlank()) {
                AutoReply reply = line.autoReply();
                JsonObject ao = new JsonObject();
                ao.addProperty("text", reply.text());
                ao.addProperty("delay_ticks", Math.max(0, reply.delayTicks()));
                if (reply.next() >= 0) ao.addProperty("next", reply.next());
                if (reply.dialogue() != null && !reply.dialogue().isBlank()) ao.addProperty("dialogue", reply.dialogue());
                if (reply.command() != null && !reply.command().isBlank()) ao.addProperty("command", reply.command());
                l.add("auto_reply", ao);
            }
            lines.add(l);
        }
        obj.add("lines", lines);
        return obj;
    }

    /**
     * Lookup order: a registry entry that is disabled blocks any dialogue, then the registry's
     * linked id, then a UUID listed in npc_uuids, then a script id or alias matching the custom or
     * display name.
     */
    private static Script findFor(class_1297 entity) {
        if (entity == null) return null;
        var entry = StoryNpcRegistry.entry(entity);
        if (entry != null && !entry.enabled()) return null;
        String linked = StoryNpcRegistry.dialogueFor(entity);
        // A linked id that names no loaded script falls through to the normal matching instead of
        // returning null.
        if (!linked.isBlank()) { Script story = findById(linked); if (story != null) return story; }
        String uuid = entity.method_5845();
        String custom = entity.method_5797() == null ? "" : entity.method_5797().getString();
        String display = entity.method_5477().getString();
        for (Script script : SCRIPTS.values()) for (String candidate : script.npcUuids()) if (candidate.equalsIgnoreCase(uuid)) return script;
        for (Script script : SCRIPTS.values()) {
            // For each script the id is tested against both names before its aliases, and the scan
            // stops at the first script that matches either way.
            if (!matches(script.id(), custom) && !matches(script.id(), display)) { for (String alias : script.aliases()) if (matches(alias, custom) || matches(alias, display)) return script; }
            else return script;
        }
        return null;
    }
    /**
     * A blank or null actual name never matches; both sides are trimmed, so " Друг " matches
     * "Друг".
     */
    private static boolean matches(String expected, String actual) { return expected != null && actual != null && !actual.isBlank() && expected.trim().equalsIgnoreCase(actual.trim()); }
    public static class_1297 activeEntity() { return activeEntity; } public static void resetSession() { activeEntity = null; activeId = null; } public static String activeId() { return activeId; }
    /**
     * A missing key or JSON null gives the fallback, as does any value getAsString rejects, such
     * as an object.
     */
    private static String get(JsonObject o, String key, String fallback) { try { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback; } catch (Exception ignored) { return fallback; } }
    /**
     * A non-numeric value such as "abc" throws inside getAsInt and returns the fallback instead of
     * failing the load.
     */
    private static int getInt(JsonObject o, String key, int fallback) { try { return o.has(key) ? o.get(key).getAsInt() : fallback; } catch (Exception ignored) { return fallback; } }
    private static boolean getBool(JsonObject o, String key, boolean fallback) { try { return o.has(key) ? o.get(key).getAsBoolean() : fallback; } catch (Exception ignored) { return fallback; } }

    /**
     * Unlike get/getInt, a wrongly typed value here throws; the result is copied into a mutable
     * ArrayList, and a null result becomes an empty one.
     */
    private static <T> List<T> readList(JsonObject o, String key, Type type) {
        if (!o.has(key)) return new ArrayList<>();
        if (!o.get(key).isJsonArray()) throw new IllegalArgumentException(key + " must be an array");
        List<T> out = Store.GSON.fromJson(o.get(key), type);
        return out == null ? new ArrayList<>() : new ArrayList<>(out);
    }
    /**
     * Non-primitive elements are skipped silently, and numbers or booleans are kept as their
     * string form.
     */
    private static List<String> stringList(JsonObject obj, String key) { List<String> out = new ArrayList<>(); if (obj.has(key) && obj.get(key).isJsonArray()) for (JsonElement e : obj.getAsJsonArray(key)) if (e.isJsonPrimitive()) out.add(e.getAsString()); return out; }
    /**
     * "#D77CFF" parses to 0xD77CFF, and OR-ing in 0xFF000000 gives 0xFFD77CFF; an eight-digit
     * value above 7FFFFFFF, such as "80FFFFFF", overflows parseInt and falls back to the default.
     */
    private static int parseColor(String value) { try { return Integer.parseInt(value.replace("#", ""), 16) | 0xFF000000; } catch (Exception e) { return 0xFFD77CFF; } }
    /**
     * Takes the first UTF-16 char only, which is used as the avatar glyph of a newly created
     * script.
     */
    private static String firstLetter(String s) { return s == null || s.isBlank() ? "?" : s.substring(0, 1); }

    /**
     * Written on the first load as a starting file; it shows a plain line, choices that jump by
     * zero-based line index, and an auto_reply with a delay and a next index.
     */
    public static String exampleJson() { return """
            {
              "dialogues": {
                "Друг": {
                  "aliases": ["Буф"],
                  "npc_uuids": [],
                  "lines": [
                    {
                      "speaker":"Друг",
                      "text":"Эй. Наконец-то ты пришёл.",
                      "avatar":"Д",
                      "color":"#D77CFF"
                    },
                    {
                      "speaker":"Друг",
                      "text":"Ты меня вообще слышишь?",
                      "avatar":"Д",
                      "color":"#D77CFF",
                      "choices":[
                        {"text":"Да, слышу.","next":2},
                        {"text":"Кто ты?","next":3}
                      ]
                    },
                    {
                      "speaker":"Друг",
                      "text":"Я думал, ты уже ушёл.",
                      "avatar":"Д",
                      "color":"#D77CFF",
                      "auto_reply":{"text":"Нет. Я всё ещё здесь.","delay_ticks":24,"next":3}
                    },
                    {
                      "speaker":"Друг",
                      "text":"Тогда иди к старой станции. Дальше объясню по рации.",
                      "avatar":"Д",
                      "color":"#D77CFF"
                    }
                  ]
                }
              }
            }
            """; }
    public record Script(String id, List<String> aliases, List<String> npcUuids, List<Line> lines) {}
    /**
     * radio() is true when the source is "radio", in any case, or when any non-blank channel is
     * set, even if the source is "npc".
     */
    public record Line(String speaker, String text, String avatar, int color, String source, String channel, List<Choice> choices, AutoReply autoReply) { public boolean radio() { return "radio".equalsIgnoreCase(source) || (channel != null && !channel.isBlank()); } }
    /**
     * The compact constructor replaces null lists with empty mutable ones, so callers may iterate
     * or add to them without null checks; the four-argument form builds a choice with no rules and
     * once false.
     */
    public record Choice(String text, int next, String dialogue, String command, List<StoryRules.Condition> conditions, List<StoryRules.Action> actions, List<StoryEffects.Effect> effects, boolean once) { public Choice(String text, int next, String dialogue, String command) { this(text, next, dialogue, command, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false); } public Choice { conditions = conditions == null ? new ArrayList<>() : conditions; actions = actions == null ? new ArrayList<>() : actions; effects = effects == null ? new ArrayList<>() : effects; } }
    /**
     * delayTicks is counted in ticks; next -1 means no jump, matching the defaults used for
     * choices.
     */
    public record AutoReply(String text, int delayTicks, int next, String dialogue, String command) {}
}
