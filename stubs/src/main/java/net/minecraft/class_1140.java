// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The sound engine: what plays, at which volume; no audio device, so a sound plays until stopped or done. */
public class class_1140 {
    private final Map<class_1113, Float> playing = new LinkedHashMap<>();

    /** The volume a sound plays at: its own volume times its category's option, within 0..1. */
    private float method_4853(class_1113 sound) {
        class_310 client = class_310.method_1551();
        float category = client == null ? 1f : (float) client.field_1690.method_71978(sound.method_4774());
        return Math.max(0f, Math.min(1f, sound.method_4781() * category));
    }

    void play(class_1113 sound) {
        if (sound instanceof class_1102 instance) instance.hostResolve();
        float volume = method_4853(sound);
        // A silent one-shot sound is skipped; ticked sounds start anyway and may grow louder.
        if (volume <= 0f && !(sound instanceof class_1117)) return;
        playing.put(sound, volume);
    }

    void stop(class_1113 sound) { playing.remove(sound); }

    boolean isPlaying(class_1113 sound) { return playing.containsKey(sound); }

    /** Ticks the ticked sounds; done ones stop, the rest get their volume worked out again. */
    void tick() {
        for (class_1113 sound : new ArrayList<>(playing.keySet())) {
            if (!(sound instanceof class_1117 ticked)) continue;
            if (!ticked.method_4793()) ticked.method_16896();
            if (ticked.method_4793()) playing.remove(sound);
            else playing.put(sound, method_4853(sound));
        }
    }

    List<class_1113> sounds() { return List.copyOf(playing.keySet()); }

    Float volume(class_1113 sound) { return playing.get(sound); }
}
