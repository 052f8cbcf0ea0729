/*
 * Drives client music, wind ambience and one-shot effects from the zones around the player and
 * from the shelter state in WeatherState. Each tick, tick picks a music zone, and a shelter zone
 * with music overrides it. MusicSession decides when a track may start, end or retry, while tick
 * keeps one standing FadeSound for music and one each for outdoor and indoor wind. Sounds started
 * through play, positioned and oneShot join the shared live list, where tick ages them and later
 * prunes them. reset stops every live sound and clears the session, the length cache and the zone
 * memory.
 */
package dev.whiteout.client;

import dev.whiteout.MusicSession;
import dev.whiteout.OggDuration;
import dev.whiteout.Whiteout;
import dev.whiteout.Zone;
import dev.whiteout.ZoneSelection;
import dev.whiteout.power.ZoneMusicContinuity;

import java.io.InputStream;
import java.util.ArrayList;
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
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/** Client music and ambience from weighted zones and the shelter state. */
public final class ZoneAudio {
    /** Whether a music zone currently claims the music. */
    private static boolean zoneMusic;

    /** The standing track, faded out rather than cut off when its zone loses. */
    private static FadeSound music;

    /**
     * Reports each standing slot as playing or not, with a null slot counting as false, plus the
     * ids of every live sound the engine still reports as playing.
     */
    public static String diagnostic() {
        var sounds = class_310.method_1551().method_1483();
        return "music=" + (music != null && sounds.method_4877(music))
            + ", wind=" + (wind != null && sounds.method_4877(wind))
            + ", shelter=" + (window != null && sounds.method_4877(window))
            + ", live=" + live.stream().filter(sounds::method_4877).map(s -> s.method_4775().toString()).toList();
    }
    private static FadeSound wind;
    private static FadeSound window;
    /**
     * Ticks left before the next distant creak; after each creak it is set to 600 plus a random
     * draw bounded by 800.
     */
    private static int eventCountdown = 400;
    /** Every sound started here, dropped once it is done or no longer playing. */
    private static final List<FadeSound> live = new ArrayList<>();
    /** The music's length, read off the file itself and shared by every play of that track. */
    private static final Map<class_2960, java.util.concurrent.CompletableFuture<Integer>> lengths = new java.util.HashMap<>();
    /**
     * Holds the selected track key; tick hands it the intended key each tick and asks ready()
     * before creating a music sound.
     */
    private static final MusicSession session = new MusicSession();
    /** The zone whose music is selected, kept for a few ticks when the player briefly leaves every music zone. */
    private static String musicZone = "";
    /**
     * Consecutive ticks spent bridging a gap; a found music zone resets it, so a gap keeps the old
     * track selected for at most 12 ticks.
     */
    private static int musicZoneGapTicks;
    private static final int MUSIC_ZONE_GRACE_TICKS = 12;

    public static boolean hasZoneMusic() { return zoneMusic; }

    /**
     * Matches against the current snapshot at the player's position and dimension id, returning
     * null for no match; it dereferences the player and world, so both must be loaded.
     */
    private static Zone select(class_310 client, Predicate<Zone> ok) {
        return ZoneSelection.chooseMatching(
            Bridge.snapshot.zones,
            ok,
            client.field_1724.method_23317(),
            client.field_1724.method_23318(),
            client.field_1724.method_23321(),
            client.field_1687.method_27983().method_29177().toString());
    }

    /**
     * The argument is ignored; every zone used here is chosen from the snapshot.
     */
    public static void tick(Zone unused) {
        class_310 client = class_310.method_1551();
        class_1144 sounds = client.method_1483();

        // Age every sound and note which ones the engine reports as playing.
        for (FadeSound sound : live) {
            sound.age++;
            if (sounds.method_4877(sound)) {
                sound.everPlayed = true;
                sound.playingTicks++;
            }
        }

        Zone music = select(client, zone -> zone.music > 0);
        if (WeatherState.shelterZone != null && WeatherState.shelterZone.music > 0) {
            music = WeatherState.shelterZone;
        }
        // Example: the player steps out of every music zone while a non-fading track plays; for
        // the next 12 ticks the old key and zone stay intended, so the track continues rather than
        // fading.
        boolean bridgingMusicGap = music == null
            && ZoneAudio.music != null
            && !ZoneAudio.music.ending
            && musicZoneGapTicks < MUSIC_ZONE_GRACE_TICKS;
        if (music != null) musicZoneGapTicks = 0;
        else if (bridgingMusicGap) musicZoneGapTicks++;
        String intendedTrack = ZoneMusicContinuity.canonicalKey(
            bridgingMusicGap ? session.key()
                : music == null ? "" : "music:" + music.music);
        String intendedZone = bridgingMusicGap ? musicZone : music == null ? "" : music.id;
        zoneMusic = music != null || bridgingMusicGap;
        boolean zoneChanged = !Objects.equals(musicZone, intendedZone);
        // Read before select, which receives the new key and so changes what key() returns.
        boolean hadTrack = !session.key().isEmpty();
        boolean trackChanged = session.select(intendedTrack);
        // Only a switch from one nonempty track to another while a music zone is present calls
        // startNow; starting from silence waits for the normal delay.
        boolean directTrackSwitch = trackChanged && hadTrack && music != null && !intendedTrack.isEmpty();
        if (trackChanged) {
            if (ZoneAudio.music != null) {
                // The old track fades rather than stopping and its slot is freed; the fading sound
                // stays in live until the final sweep drops it.
                ZoneAudio.music.fade();
                ZoneAudio.music = null;
            }
            if (directTrackSwitch) session.startNow();
        } else if (zoneChanged && ZoneAudio.music == null && music != null) {
            // A different zone using the same looping asset must still earn a
            // fresh start delay before its beginning may be played.
            session.reset();
            session.select(intendedTrack);
        }
        musicZone = intendedZone;
        session.tick();
        // Music needs both checked sliders above zero, whatever the zone volume.
        boolean audible = client.field_1690.method_1630(class_3419.field_15253) > 0.0f
            && client.field_1690.method_1630(class_3419.field_15250) > 0.0f;
        boolean zoneMusicAudible = music != null && music.volume > 0.0f && audible;
        // During a gap only the sliders count, since there is no zone whose volume could be
        // checked.
        boolean playable = zoneMusicAudible || bridgingMusicGap && audible;

        // Music respects the player's Music slider and whether any zone claims it.
        if (ZoneAudio.music != null) {
            if (!playable && !ZoneAudio.music.ending) {
                // No longer audible: fade the track out and let the session try again later.
                ZoneAudio.music.fade();
                ZoneAudio.music = null;
                session.retry();
            } else if (ZoneAudio.music.ending) {
                // A fading track is released once it is nearly silent, no longer playing, or 80
                // ticks past the start of its fade, whichever comes first.
                if (ZoneAudio.music.method_4793() || !sounds.method_4877(ZoneAudio.music) || ZoneAudio.music.age - ZoneAudio.music.fadeAge >= 80) {
                    sounds.method_4870(ZoneAudio.music);
                    live.remove(ZoneAudio.music);
                    ZoneAudio.music = null;
                }
            } else if (ZoneAudio.music.age > 40 && !sounds.method_4877(ZoneAudio.music)) {
                int duration = ZoneAudio.music.duration.getNow(-1);
                // Example: with a 2400-tick length, stopping at age 2000 is interrupted and
                // stopping at age 2390 is a finish; with length -1 the cutoff is 100 ticks, and a
                // track never heard playing is always interrupted.
                boolean interrupted = !ZoneAudio.music.everPlayed
                    || ZoneAudio.music.age < Math.max(1, duration > 0 ? duration - 20 : 100);
                session.ended(music != null && music.repeat, interrupted);
                sounds.method_4870(ZoneAudio.music);
                live.remove(ZoneAudio.music);
                ZoneAudio.music = null;
            }
        }
        // A new music sound is made only when the session reports ready for this zone's delay,
        // given audibility and whether a track still holds the slot.
        if (music != null && session.ready(music.delay, playable, ZoneAudio.music != null)) {
            ZoneAudio.music = play("music_slot_" + music.music, class_3419.field_15253, music.volume, false);
            class_1111 soundInstance = ZoneAudio.music.method_4776();
            var manager = client.method_1478();
            if (soundInstance != null) {
                class_2960 musicId = soundInstance.method_4766();
                // Each resolved sound file is read once, off the tick thread, and cached; until
                // the read completes, or after it fails, getNow yields -1, which the end check
                // treats as an unknown length.
                ZoneAudio.music.duration = lengths.computeIfAbsent(musicId, id ->
                    java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                        try (InputStream stream = manager.getResourceOrThrow(id).method_14482()) {
                            return OggDuration.ticks(stream);
                        } catch (Exception e) { return -1; }
                    }));
            }
        }
        // The standing track follows the zone's volume live, while a fading track keeps its target
        // of 0.
        if (ZoneAudio.music != null && !ZoneAudio.music.ending && music != null) ZoneAudio.music.target = music.volume;

        // Outdoor ambience zones win; a shelter zone with ambience is used only when no outdoor
        // one matches.
        Zone ambience = select(client, zone -> !zone.shelter && zone.ambience);
        if (ambience == null) ambience = select(client, zone -> zone.shelter && zone.ambience);
        Zone shelter = WeatherState.shelterZone;
        float outdoors = ambience == null ? 0 : ambience.weight(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321(), client.field_1687.method_27983().method_29177().toString());
        // Example: ambientVolume 1, snow 0.5, no blizzard, weight 1 and shelter 0 give 0.28 +
        // 0.175 = 0.455; full shelter cuts that to a tenth.
        float weather = ambience == null ? 0 : ambience.ambientVolume * (0.28f + 0.35f * Math.max(ambience.snow, ambience.blizzard ? 1 : 0)) * outdoors * (1 - WeatherState.shelter * 0.9f);
        float interior = shelter == null || !shelter.ambience ? 0 : shelter.ambientVolume * WeatherState.shelter * 0.6f;
        wind = loop(wind, "winter_wind", weather * HorrorEffects.windFactor());
        window = loop(window, "shelter_wind", interior * HorrorEffects.windFactor());
        // The decrement sits after the short-circuiting checks, so the countdown only advances
        // while strong wind and audible weather both hold.
        if (HorrorEffects.windFactor() > 0.8 && weather > 0.02 && --eventCountdown <= 0) {
            play("distant_creak", class_3419.field_15256, 0.17f, false);
            eventCountdown = 600 + class_5819.method_43047().method_43048(800);
        }
        // Drop sounds that are done or stopped playing after their start window; stop any still audible.
        var it = live.iterator(); while (it.hasNext()) { var sound = it.next(); if (sound.method_4793() || sound.age > 60 && !sounds.method_4877(sound)) { if (sounds.method_4877(sound)) sounds.method_4870(sound); it.remove(); } }
    }

    /**
     * Keeps one looping ambient sound per slot. Below 0.002, or with either checked slider at
     * zero, it fades the current sound and returns null. Otherwise it starts a new loop when there
     * is none, the old one is done, or the old one stopped after 40 ticks, and then retargets it.
     * The caller must store the returned value.
     */
    private static FadeSound loop(FadeSound current, String id, float target) {
        class_310 client = class_310.method_1551();
        boolean audible = client.field_1690.method_1630(class_3419.field_15256) > 0.0f
            && client.field_1690.method_1630(class_3419.field_15250) > 0.0f;
        if (target < 0.002 || !audible) { if (current != null) current.fade(); return null; }
        if (current == null || current.method_4793() || current.age > 40 && !client.method_1483().method_4877(current)) current = play(id, class_3419.field_15256, target, true);
        current.target = target;
        return current;
    }

    /** Plays a non-positional one-shot in the given category. */
    public static void local(String id, class_3419 category, float volume) { play(id, category, volume, false); }

    /** A positional oneshot. Returns null rather than retry when audio is off. */
    public static FadeSound positioned(String id, class_243 at, float volume) {
        class_310 client = class_310.method_1551();
        if (client.field_1690.method_1630(class_3419.field_15256) <= 0.0f || client.field_1690.method_1630(class_3419.field_15250) <= 0.0f) return null;
        FadeSound sound = new FadeSound(id, class_3419.field_15256, volume, false);
        // Positioning switches to world coordinates at full volume at once, so these sounds skip
        // the fade-in.
        sound.position(at);
        live.add(sound);
        client.method_1483().method_4873(sound);
        return sound;
    }

    /** Play exactly one positional attempt. */
    public static boolean oneShot(String id, class_243 at, float volume) {
        FadeSound sound = new FadeSound(id, class_3419.field_15256, volume, false);
        sound.position(at);
        live.add(sound);
        class_310.method_1551().method_1483().method_4873(sound);
        return class_310.method_1551().method_1483().method_4877(sound);
    }

    /**
     * Non-positional sounds all start here, so tick ages and prunes them with the rest.
     */
    private static FadeSound play(String id, class_3419 category, float volume, boolean repeat) {
        FadeSound sound = new FadeSound(id, category, volume, repeat);
        live.add(sound);
        class_310.method_1551().method_1483().method_4873(sound);
        return sound;
    }

    /**
     * Stops and forgets every live sound and all music state, including cached lengths, so the
     * next tick starts from silence.
     */
    public static void reset() {
        class_1144 sounds = class_310.method_1551().method_1483();
        for (FadeSound sound : live) sounds.method_4870(sound);
        live.clear();
        window = wind = music = null;
        session.reset();
        lengths.clear();
        zoneMusic = false;
        musicZone = "";
        musicZoneGapTicks = 0;
    }

    /**
     * Sound whose volume eases toward target on every sound tick; once fade is called it stops
     * repeating and reports done when nearly silent.
     */
    public static final class FadeSound extends class_1102 implements class_1117 {
        /**
         * Length in ticks; -1 until a music read completes, and for every sound not started as
         * music.
         */
        private CompletableFuture<Integer> duration = CompletableFuture.completedFuture(-1);
        /** The volume it should reach. Changed at any moment without a sharp edge. */
        public float target;
        private boolean done;
        private boolean ending;
        /** Whether the game has confirmed it is audible, so a failed start can never pass for a finished one. */
        private boolean everPlayed;
        private int age;
        private int playingTicks;

        // Age at which the fade began, so a fade that never finishes is eventually given up.
        private int fadeAge;

        FadeSound(String id, class_3419 category, float volume, boolean repeat) {
            super(Whiteout.id(id), category, class_5819.method_43047());
            target = volume;
            // Starts at a tenth of the requested volume, at least 0.01, so every sound fades in.
            field_5442 = Math.max(0.01f, volume * 0.1f);
            field_5446 = repeat;
            field_5451 = 0;
            // position() reverses these two settings and supplies coordinates.
            field_18936 = true;
            field_5440 = class_1113.class_1114.field_5478;
        }

        void position(class_243 at) {
            field_18936 = false;
            field_5440 = class_1113.class_1114.field_5476;
            field_5439 = at.field_1352; field_5450 = at.field_1351; field_5449 = at.field_1350;
            field_5442 = target;
        }

        /** Fade out to silence and stop repeating. */
        public void fade() {
            // Only the first fade records fadeAge, so repeated calls cannot postpone the 80-tick
            // give-up in tick.
            if (!ending) fadeAge = age;
            ending = true;
            field_5446 = false;
            target = 0;
        }

        @Override
        public void method_16896() {
            // Each tick closes 7.5% of the gap, or 10% while fading; example: from 1.0 a fade
            // falls below 0.003 after 56 ticks, inside the 80-tick limit.
            float rate = ending ? 0.1f : 0.075f;
            field_5442 += (target - field_5442) * rate;
            if (ending && field_5442 < 0.003f) done = true;
        }

        @Override
        public boolean method_4793() { return done; }
    }
}
