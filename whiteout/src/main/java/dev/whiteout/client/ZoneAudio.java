/*
 * Drives the client-side zone music and wind ambience, advanced once per tick by tick. tick picks
 * a music zone, where a shelter zone with music takes over, and feeds its track key to the shared
 * MusicSession, which decides when a track may start. It then runs the single music FadeSound
 * through fade-out, natural end and repeat. After that it sets two looping wind sounds from
 * exposure and shelter values and occasionally plays a creak. Every sound started here joins the
 * live list, which tick ages and prunes and reset stops and clears along with the session and the
 * cached track lengths.
 */
package dev.whiteout.client;

import dev.whiteout.MusicSession;
import dev.whiteout.OggDuration;
import dev.whiteout.Whiteout;
import dev.whiteout.Zone;
import dev.whiteout.ZoneSelection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.class_1102;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_1144;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

public final class ZoneAudio {
    /**
     * FadeSounds started by this class; tick ages them and drops the finished ones, reset stops
     * them all.
     */
    private static final List<FadeSound> live = new ArrayList<>();
    /**
     * Track length in ticks per resolved sound resource, read once off-thread; -1 means unknown or
     * unreadable.
     */
    private static final Map<class_2960, CompletableFuture<Integer>> lengths = new HashMap<>();
    private static final MusicSession session = new MusicSession();
    private static boolean zoneMusic;
    /**
     * Current music, outdoor wind loop and shelter wind loop; each is null when nothing is held in
     * that slot.
     */
    private static FadeSound music, wind, window;
    /**
     * Counts down only on ticks with strong wind and audible outdoor wind, then is re-armed with a
     * random delay.
     */
    private static int eventCountdown = 400;
    private static String musicZone = "";
    private static final int MUSIC_ZONE_GRACE_TICKS = 12;
    /**
     * Consecutive zone-less ticks the current music has been held; capped by
     * MUSIC_ZONE_GRACE_TICKS.
     */
    private static int musicZoneGapTicks;

    public static String diagnostic() {
        class_1144 audio = class_310.method_1551().method_1483();
        return "music=" + (music != null && audio.method_4877(music)) + ", wind=" + (wind != null && audio.method_4877(wind))
                + ", shelter=" + (window != null && audio.method_4877(window)) + ", live=" + live.stream()
                .filter(audio::method_4877).map(sound -> sound.method_4775().toString()).toList();
    }

    public static boolean hasZoneMusic() {
        return zoneMusic;
    }

    /**
     * Uses the player's x, y, z and the current level's dimension id, so both player and level
     * must be non-null.
     */
    private static Zone select(class_310 client, Predicate<Zone> filter) {
        return ZoneSelection.chooseMatching(Bridge.snapshot.zones, filter, client.field_1724.method_23317(), client.field_1724.method_23318(),
                client.field_1724.method_23321(), client.field_1687.method_27983().method_29177().toString());
    }

    public static void tick(Zone ignored) {
        class_310 client = class_310.method_1551();
        class_1144 audio = client.method_1483();
        // Ages advance every tick, but everPlayed and playingTicks advance only while method_4877
        // reports the sound. This separates a track that finished from one that never started.
        for (FadeSound sound : live) {
            sound.age++;
            if (audio.method_4877(sound)) {
                sound.everPlayed = true;
                sound.playingTicks++;
            }
        }

        // Music follows zones; ambience follows exposure. A shelter owns the shared music slot.
        Zone z = select(client, zone -> zone.music > 0);
        if (WeatherState.shelterZone != null && WeatherState.shelterZone.music > 0) z = WeatherState.shelterZone;
        // Do not cut to silence when no music zone is selected for a few ticks; the current
        // session is held for a bounded interval.
        boolean bridgeGap = z == null && music != null && !music.ending
            && musicZoneGapTicks < MUSIC_ZONE_GRACE_TICKS;
        if (z != null) musicZoneGapTicks = 0;
        else if (bridgeGap) musicZoneGapTicks++;
        // Example: during a gap the key stays at session.key(); with no zone and no gap it becomes
        // ""; a zone with music 3 gives "music:3".
        String next = bridgeGap ? session.key() : z == null ? "" : "music:" + z.music;
        String nextZone = bridgeGap ? musicZone : z == null ? "" : z.id;
        zoneMusic = z != null || bridgeGap;
        boolean zoneChanged = !Objects.equals(musicZone, nextZone);
        boolean hadSelectedTrack = !session.key().isEmpty();
        // hadSelectedTrack is read before select changes the key, so only a switch from one track
        // to another starts at once; a switch from silence waits for the session's normal
        // readiness.
        boolean trackChanged = session.select(next);
        boolean directTrackSwitch = trackChanged && hadSelectedTrack && z != null && !next.isEmpty();
        if (trackChanged) {
            // The old sound stays in live while it fades and is removed by the ending branch or
            // the final prune.
            if (music != null) { music.fade(); music = null; }
            if (directTrackSwitch) session.startNow();
        } else if (zoneChanged && music == null && z != null) {
            // Moving into another zone with the same track while nothing plays restarts the session.
            session.reset();
            session.select(next);
        }
        musicZone = nextZone;
        session.tick();
        boolean audioEnabled = client.field_1690.method_71978(class_3419.field_15253) > 0
            && client.field_1690.method_71978(class_3419.field_15250) > 0;
        // Parsed as (zone present, volume > 0 and both sliders up) or (bridging and both sliders
        // up).
        boolean audible = z != null && z.volume > 0 && audioEnabled || bridgeGap && audioEnabled;
        if (music != null) {
            // When audio is lost mid-track, retry lets the session start the track again once
            // audible.
            if (!audible && !music.ending) {
                music.fade(); music = null; session.retry();
            } else if (music.ending) {
                // A fading track is stopped when its fade completes, when it stops reporting, or
                // 80 ticks after fadeAge.
                if (music.method_4793() || !audio.method_4877(music) || music.age - music.fadeAge >= 80) { audio.method_4870(music); live.remove(music); music = null; }
            } else if (music.age > 40 && !audio.method_4877(music)) {
                int duration = music.duration.getNow(-1);
                // A stop counts as an interruption if the track never played or if it stopped
                // before its length minus 20 ticks. With an unknown length the cutoff is 100
                // ticks; for example, a duration of 2400 makes any age below 2380 an interruption.
                boolean interrupted = !music.everPlayed || music.age < Math.max(1, duration > 0 ? duration - 20 : 100);
                // z can be null here while bridging, in which case repeat is false.
                session.ended(z != null && z.repeat, interrupted); audio.method_4870(music); live.remove(music); music = null;
            }
        }
        if (z != null && session.ready(z.delay, audible, music != null)) {
            music = play("music_slot_" + z.music, class_3419.field_15253, z.volume, false);
            // When method_4776 returns null, duration keeps its completed -1 and the interruption
            // test falls back to 100 ticks.
            class_1111 resolved = music.method_4776();
            class_3300 resources = client.method_1478();
            if (resolved != null) {
                class_2960 location = resolved.method_4766();
                // computeIfAbsent stores the future itself, so each file is read at most once
                // until reset; any read or parse exception yields -1.
                music.duration = lengths.computeIfAbsent(location, id -> CompletableFuture.supplyAsync(() -> {
                    try (InputStream input = resources.getResourceOrThrow(id).method_14482()) {
                        return OggDuration.ticks(input);
                    } catch (Exception e) {
                        return -1;
                    }
                }));
            }
        }
        // Live volume changes in the zone are followed without restarting the track.
        if (music != null && !music.ending && z != null) music.target = z.volume;

        // Non-shelter ambience zones take priority; shelter ambience zones are the fallback.
        Zone weather = select(client, zone -> !zone.shelter && zone.ambience);
        if (weather == null) weather = select(client, zone -> zone.shelter && zone.ambience);
        Zone refuge = WeatherState.shelterZone;
        float exposure = weather == null ? 0 : weather.weight(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(),
            client.field_1687.method_27983().method_29177().toString());
        // Example: ambientVolume 1, snow 0.5, no blizzard, exposure 1 and shelter 0 give 0.28 +
        // 0.175 = 0.455; a blizzard raises the factor to 0.63, and shelter 1 keeps only 10%.
        float outside = weather == null ? 0 : weather.ambientVolume * (0.28f + 0.35f * Math.max(weather.snow, weather.blizzard ? 1 : 0)) * exposure * (1 - WeatherState.shelter * 0.9f);
        // Example: ambientVolume 1 with shelter 0.5 gives 0.3 inside.
        float inside = refuge != null && refuge.ambience ? refuge.ambientVolume * WeatherState.shelter * 0.6f : 0;
        wind = loop(wind, "winter_wind", outside * HorrorEffects.windFactor());
        window = loop(window, "shelter_wind", inside * HorrorEffects.windFactor());
        // The countdown decrements only when both earlier conditions hold, because &&
        // short-circuits.
        if (HorrorEffects.windFactor() > 0.8 && outside > 0.02 && --eventCountdown <= 0) {
            play("distant_creak", class_3419.field_15256, 0.17f, false);
            eventCountdown = 600 + class_5819.method_43047().method_43048(800);
        }
        Iterator<FadeSound> it = live.iterator();
        while (it.hasNext()) {
            FadeSound sound = it.next();
            // Finished sounds, and sounds older than 60 ticks that no longer report, leave live;
            // they are stopped first if still reported.
            if (sound.method_4793() || sound.age > 60 && !audio.method_4877(sound)) { if (audio.method_4877(sound)) audio.method_4870(sound); it.remove(); }
        }
    }

    /**
     * Returns the sound the caller must store back into its slot. Returning null after a fade
     * makes the next audible call start a fresh loop, and a loop that completed or went silent
     * after 40 ticks is restarted.
     */
    private static FadeSound loop(FadeSound sound, String id, float target) {
        class_310 client = class_310.method_1551();
        boolean audible = client.field_1690.method_71978(class_3419.field_15256) > 0
            && client.field_1690.method_71978(class_3419.field_15250) > 0;
        if (target < 0.002 || !audible) {
            if (sound != null) sound.fade();
            return null;
        }
        if (sound == null || sound.method_4793() || sound.age > 40 && !client.method_1483().method_4877(sound))
            sound = play(id, class_3419.field_15256, target, true);
        sound.target = target;
        return sound;
    }

    /**
     * Fire-and-forget; the sound is tracked only through live.
     */
    public static void local(String id, class_3419 category, float volume) { play(id, category, volume, false); }

    /**
     * Returns null without playing when the ambient or master slider is at zero.
     */
    public static FadeSound positioned(String id, class_243 pos, float volume) {
        class_310 client = class_310.method_1551();
        if (client.field_1690.method_71978(class_3419.field_15256) <= 0
            || client.field_1690.method_71978(class_3419.field_15250) <= 0) return null;
        FadeSound sound = new FadeSound(id, class_3419.field_15256, volume, false);
        sound.position(pos);
        live.add(sound);
        client.method_1483().method_4873(sound);
        return sound;
    }

    /**
     * Unlike positioned there is no slider check; the result is whether the sound reports right
     * after play.
     */
    public static boolean oneShot(String id, class_243 pos, float volume) {
        FadeSound sound = new FadeSound(id, class_3419.field_15256, volume, false);
        sound.position(pos);
        live.add(sound);
        class_310.method_1551().method_1483().method_4873(sound);
        return class_310.method_1551().method_1483().method_4877(sound);
    }

    private static FadeSound play(String id, class_3419 category, float volume, boolean loop) {
        FadeSound sound = new FadeSound(id, category, volume, loop);
        live.add(sound);
        class_310.method_1551().method_1483().method_4873(sound);
        return sound;
    }

    /**
     * Stops every tracked sound and clears all state, so the next tick starts from silence.
     */
    public static void reset() {
        class_1144 audio = class_310.method_1551().method_1483();
        for (FadeSound sound : live) audio.method_4870(sound);
        live.clear(); window = null; wind = null; music = null;
        session.reset(); lengths.clear(); zoneMusic = false; musicZone = ""; musicZoneGapTicks = 0;
    }

    /**
     * Volume starts at 10% of the target, but at least 0.01, and method_16896 eases it toward
     * target on each update; done is set only after fade.
     */
    public static final class FadeSound extends class_1102 implements class_1117 {
        private CompletableFuture<Integer> duration = CompletableFuture.completedFuture(-1);
        public float target;
        private boolean done;
        private boolean ending;
        private boolean everPlayed;
        private int age;
        private int playingTicks;
        private int fadeAge;

        FadeSound(String id, class_3419 category, float volume, boolean loop) {
            super(Whiteout.id(id), category, class_5819.method_43047());
            this.target = volume; this.field_5442 = Math.max(0.01f, volume * 0.1f); this.field_5446 = loop;
            this.field_5451 = 0; this.field_18936 = true; this.field_5440 = class_1113.class_1114.field_5478;
        }

        /**
         * The volume jumps straight to target, so positioned sounds skip the fade-in.
         */
        void position(class_243 pos) {
            this.field_18936 = false;
            this.field_5440 = class_1113.class_1114.field_5476;
            this.field_5439 = pos.field_1352; this.field_5450 = pos.field_1351; this.field_5449 = pos.field_1350;
            this.field_5442 = target;
        }

        /**
         * fadeAge is taken only on the first call, so the 80-tick limit in tick counts from when
         * fading began.
         */
        public void fade() {
            if (!ending) fadeAge = age;
            ending = true; field_5446 = false; target = 0;
        }
        @Override public void method_16896() {
            // Each update closes 7.5% of the gap, or 10% when ending. Example: 0.01 toward 1
            // becomes 0.084.
            field_5442 += (target - field_5442) * (ending ? 0.10f : 0.075f);
            if (ending && field_5442 < 0.003f) done = true;
        }
        @Override public boolean method_4793() {
            return done;
        }
    }
}
