// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import host.Host;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sound engine: what plays, at which volume; no audio device, so a sound plays until stopped, done,
 * or (unless it repeats) as long as its file lasts.
 */
public class class_1140 {
    private final class_1144 manager;
    private final Map<class_1113, Float> playing = new LinkedHashMap<>();
    /** The ticks left of each playing sound that ends with its file. */
    private final Map<class_1113, Integer> left = new HashMap<>();

    class_1140(class_1144 manager) { this.manager = manager; }

    /** The volume a sound plays at: its own volume times its category's option, within 0..1. */
    private float method_4853(class_1113 sound) {
        class_310 client = class_310.method_1551();
        float category = client == null ? 1f : (float) client.field_1690.method_71978(sound.method_4774());
        return Math.max(0f, Math.min(1f, sound.method_4781() * category));
    }

    /** Plays a sound whose event the loaded sounds.json files define and whose file can be read; any other plays nothing. */
    void play(class_1113 sound) {
        if (!(sound instanceof class_1102 instance)) return;
        class_1111 file = instance.hostResolve(manager);
        if (file == null) return;
        int ticks;
        try (InputStream in = class_310.method_1551().method_1478().getResourceOrThrow(file.method_4766()).method_14482()) {
            ticks = ticks(in);
        } catch (IOException e) {
            Host.print("[sound] Couldn't play " + file.method_4766() + ": " + e.getMessage());
            return;
        }
        float volume = method_4853(sound);
        // A silent one-shot sound is skipped; ticked sounds start anyway and may grow louder.
        if (volume <= 0f && !(sound instanceof class_1117)) return;
        playing.put(sound, volume);
        if (!instance.field_5446) left.put(sound, Math.max(1, ticks));
    }

    /** An Ogg Vorbis file's length in ticks: the last page's granule position (samples) over the identification header's rate. */
    private static int ticks(InputStream in) throws IOException {
        long samples = 0;
        int rate = 0;
        for (byte[] page; (page = in.readNBytes(27)).length > 0; ) {
            if (page.length < 27 || page[0] != 'O' || page[1] != 'g' || page[2] != 'g' || page[3] != 'S') throw new IOException("not an Ogg file");
            long granule = ByteBuffer.wrap(page).order(ByteOrder.LITTLE_ENDIAN).getLong(6);
            int size = 0;
            for (byte lace : in.readNBytes(page[26] & 0xFF)) size += lace & 0xFF;
            byte[] body = in.readNBytes(size);
            if (rate == 0 && body.length >= 16 && body[0] == 1 && new String(body, 1, 6, StandardCharsets.US_ASCII).equals("vorbis"))
                rate = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(12);
            if (granule > 0) samples = granule;
        }
        if (rate <= 0) throw new IOException("no Vorbis stream");
        return (int) Math.ceil(samples * 20.0 / rate);
    }

    void stop(class_1113 sound) { playing.remove(sound); left.remove(sound); }

    boolean isPlaying(class_1113 sound) { return playing.containsKey(sound); }

    /** Ends the sounds whose file has played through; ticks the ticked sounds: done ones stop, the rest get their volume worked out again. */
    void tick() {
        for (class_1113 sound : new ArrayList<>(playing.keySet())) {
            Integer ticks = left.computeIfPresent(sound, (s, n) -> n - 1);
            if (ticks != null && ticks <= 0) { stop(sound); continue; }
            if (!(sound instanceof class_1117 ticked)) continue;
            if (!ticked.method_4793()) ticked.method_16896();
            if (ticked.method_4793()) stop(sound);
            else playing.put(sound, method_4853(sound));
        }
    }

    List<class_1113> sounds() { return List.copyOf(playing.keySet()); }

    Float volume(class_1113 sound) { return playing.get(sound); }
}
