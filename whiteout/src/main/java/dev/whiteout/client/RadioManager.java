/*
 * Keeps radio channels and their messages as static state: load reads the channel names and preset
 * messages from a JSON file, writing a sample file first when none exists, while send and receive
 * add timestamped messages to an in-memory session list for each channel. messages() joins the
 * current channel's file messages with its session messages, in that order. init must run load
 * before resetSession, so that each loaded channel gets an empty session list. A later load keeps
 * any session-only channel that holds messages and keeps the selected channel if it still exists.
 */
package dev.whiteout.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Runtime radio state: channels and their messages come from config/whiteout/radio.json, plus messages of the current session. */
public final class RadioManager {
    private static final Path FILE = Path.of("config", "whiteout", "radio.json");
    /**
     * Channels keyed by frequency id, in insertion order; this order drives channels(), the
     * default selection and the screen's button order.
     */
    private static final Map<String, Channel> CHANNELS = new LinkedHashMap<>();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static String currentChannel;
    /**
     * Messages sent or received this session, per channel id; these are never written back to the
     * file.
     */
    private static final Map<String, List<Message>> SESSION = new LinkedHashMap<>();

    private RadioManager() {}

    public static void init() {
        load();
        resetSession();
    }

    public static void resetSession() {
        SESSION.clear();
        for (String id : CHANNELS.keySet()) SESSION.put(id, new ArrayList<>());
    }

    public static void load() {
        Map<String, Channel> loaded = new LinkedHashMap<>();
        try {
            Files.createDirectories(FILE.getParent());
            // CREATE_NEW fails if the file appears between the check and the write, and the catch
            // below then abandons this load.
            if (!Files.exists(FILE)) Files.writeString(FILE, exampleJson(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject channels = root.has("channels") ? root.getAsJsonObject("channels") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : channels.entrySet()) {
                // A channel value that is not an object throws here, and the whole load is
                // abandoned, with the previous channels left in place.
                JsonObject o = entry.getValue().getAsJsonObject();
                List<Message> messages = new ArrayList<>();
                if (o.has("messages")) for (JsonElement e : o.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    // A missing speaker defaults to "Неизвестно" and a missing time to an empty
                    // string; file messages are never marked outgoing.
                    messages.add(new Message(get(m, "speaker", "Неизвестно"), get(m, "text", ""), get(m, "time", ""), false));
                }
                loaded.put(entry.getKey(), new Channel(get(o, "name", entry.getKey()), messages));
            }
            // Keeps channels that exist only because they carry session traffic, so a reload does
            // not hide received messages; such channels use their id as the name, and a file entry
            // with the same id takes precedence.
            for (String id : SESSION.keySet()) if (!SESSION.get(id).isEmpty()) loaded.putIfAbsent(id, new Channel(id, List.of()));
            // The live map is replaced only after the whole file has parsed, so any exception
            // earlier leaves the old channels untouched.
            CHANNELS.clear(); CHANNELS.putAll(loaded);
            // The selection survives a reload when its id still exists; otherwise it moves to the
            // first loaded channel, or to null when there are none.
            if (currentChannel == null || !CHANNELS.containsKey(currentChannel)) currentChannel = CHANNELS.keySet().stream().findFirst().orElse(null);
        } catch (Exception e) { WhiteoutClientLog.log("Не удалось загрузить radio.json: " + e.getMessage()); }
    }

    public static Set<String> channels() { return Collections.unmodifiableSet(CHANNELS.keySet()); }
    public static String currentChannel() { return currentChannel; }
    public static String channelName(String id) { Channel c = CHANNELS.get(id); return c == null ? id : c.name(); }
    public static void select(String id) { if (CHANNELS.containsKey(id)) currentChannel = id; }

    /**
     * Builds a new list on each call: the file messages first, then session messages in the order
     * they arrived. It returns an empty list when no channel is selected.
     */
    public static List<Message> messages() {
        if (currentChannel == null) return List.of();
        List<Message> result = new ArrayList<>();
        Channel channel = CHANNELS.get(currentChannel);
        if (channel != null) result.addAll(channel.messages());
        result.addAll(SESSION.getOrDefault(currentChannel, List.of()));
        return result;
    }

    public static void send(String text) { send(currentChannel, text); }

    public static void send(String channel, String text) {
        String id = normalizeChannel(channel);
        if (id == null || text == null || text.isBlank()) return;
        // Outgoing messages are stored with speaker "Вы", trimmed text and the local time as
        // HH:mm; computeIfAbsent covers channels created after the last resetSession.
        SESSION.computeIfAbsent(id, k -> new ArrayList<>()).add(new Message("Вы", text.trim(), LocalTime.now().format(TIME), true));
    }

    public static void receive(String channel, String speaker, String text) {
        String id = normalizeChannel(channel);
        if (id == null || text == null || text.isBlank()) return;
        // A null or blank speaker is replaced with "Неизвестно", the same fallback that load uses.
        SESSION.computeIfAbsent(id, k -> new ArrayList<>()).add(new Message(speaker == null || speaker.isBlank() ? "Неизвестно" : speaker, text.trim(), LocalTime.now().format(TIME), false));
    }

    /**
     * Resolves the target channel id: a null or blank id means the current channel, and an unknown
     * id is registered as a channel with no file messages. For example, receive("88.0", ...) with
     * nothing selected adds channel "88.0", selects it, and shows the message there. It returns
     * null only when no id is given and no channel is selected, and callers then drop the message.
     */
    private static String normalizeChannel(String channel) {
        String id = channel == null || channel.isBlank() ? currentChannel : channel;
        if (id == null) return null;
        if (!CHANNELS.containsKey(id)) CHANNELS.put(id, new Channel(id, List.of()));
        if (currentChannel == null) currentChannel = id;
        return id;
    }

    /**
     * Reads a string field with a fallback; a value that getAsString cannot convert throws, which
     * aborts the whole load.
     */
    private static String get(JsonObject o, String key, String fallback) { return o.has(key) ? o.get(key).getAsString() : fallback; }

    /**
     * Sample content written only when the config file is missing; it is then parsed like any
     * user-edited file.
     */
    private static String exampleJson() {
        return """
{
  "channels": {
    "101.7": {
      "name":"Лесная частота",
      "messages":[
        {"speaker":"Диспетчер","text":"Если меня слышно — ответь.","time":"22:41"},
        {"speaker":"Диспетчер","text":"В городе связь ещё работает. Дальше по трассе — не знаю.","time":"22:43"}
      ]
    },
    "146.2": {
      "name":"Аварийный канал",
      "messages":[
        {"speaker":"СИГНАЛ","text":"Канал свободен.","time":"--:--"}
      ]
    }
  }
}
""";
    }

    /**
     * name is the display label shown next to the frequency id; messages holds only what was read
     * from the file.
     */
    public record Channel(String name, List<Message> messages) {}
    /**
     * outgoing is true only for messages added through send, and the screen uses it to choose row
     * and speaker colours.
     */
    public record Message(String speaker, String text, String time, boolean outgoing) {}
}
