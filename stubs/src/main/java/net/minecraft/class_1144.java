// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client's sound manager: the sound events that the sounds.json files of the loaded resources define
 * (read again after a resource reload); the client ticks it with hostTick() every client tick.
 */
public class class_1144 {
    private final class_1140 system = new class_1140(this);
    private final class_1142 music = new class_1142(this);
    private class_3300 loadedFrom;
    /** Per namespace: each defined event's sound files. */
    private final Map<String, Map<String, List<class_2960>>> events = new HashMap<>();
    private final Set<class_2960> unknown = new HashSet<>();

    public void method_4873(class_1113 sound) { system.play(sound); }
    public void method_4870(class_1113 sound) { system.stop(sound); }
    public boolean method_4877(class_1113 sound) { return system.isPlaying(sound); }

    /** One client tick: the music tracker, then the ticked sounds. */
    public void hostTick() {
        music.method_18669();
        system.tick();
    }

    public class_1142 hostMusic() { return music; }

    /** What plays now, in start order. */
    public List<class_1113> hostPlaying() { return system.sounds(); }

    /** The volume a playing sound plays at, or null when it does not play. */
    public Float hostVolume(class_1113 sound) { return system.volume(sound); }

    /** One of the files a sound event plays, or null when none is defined (an unknown event is reported once). */
    class_1111 hostFile(class_2960 event, class_5819 random) {
        class_3300 resources = class_310.method_1551().method_1478();
        if (resources != loadedFrom) { events.clear(); loadedFrom = resources; }
        List<class_2960> files = events.computeIfAbsent(event.method_12836(), ns -> load(resources, ns)).get(event.method_12832());
        if (files == null && unknown.add(event)) Host.print("[sound] Unable to play unknown soundEvent: " + event);
        return files == null || files.isEmpty() ? null : new class_1111(files.get(random.method_43048(files.size())));
    }

    /** Every sounds.json of a namespace, the lowest first: an event's sounds add to those below unless it says "replace". */
    private static Map<String, List<class_2960>> load(class_3300 resources, String namespace) {
        Map<String, List<class_2960>> out = new HashMap<>();
        try {
            for (class_3298 file : resources.hostAll(class_2960.method_60655(namespace, "sounds.json")))
                try (Reader reader = new InputStreamReader(file.method_14482(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        JsonObject def = e.getValue().getAsJsonObject();
                        List<class_2960> list = def.has("replace") && def.get("replace").getAsBoolean() ? new ArrayList<>() : new ArrayList<>(out.getOrDefault(e.getKey(), List.of()));
                        if (def.has("sounds")) for (JsonElement s : def.getAsJsonArray("sounds"))
                            list.add(class_2960.method_60654((s.isJsonObject() ? s.getAsJsonObject().get("name") : s).getAsString()));
                        out.put(e.getKey(), list);
                    }
                }
        } catch (IOException | RuntimeException e) {
            Host.print("[sound] Couldn't read " + namespace + ":sounds.json: " + e);
        }
        return out;
    }
}
