/*
 * Runs random per-zone events on the client each tick and lets creative players trigger one by
 * hand. tick walks each zone containing the player and keeps one EventClock per "zoneId:index"
 * key. Enabled events then pass once-only, story-busy, condition and pity checks before a firing
 * callback goes to StoryRuntime. That callback rechecks the zone, calls fire, and reports the
 * outcome back to the clock and the pity state. Keys for zones the player is no longer in are
 * dropped each tick, so their clocks start over on return.
 */
package dev.whiteout.client;

import dev.whiteout.EventClock;
import dev.whiteout.EventPity;
import dev.whiteout.Store;
import dev.whiteout.StoryRules;
import dev.whiteout.Zone;
import dev.whiteout.client.director.DirectorRecorder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_310;

public final class ZoneEvents {
    /**
     * Holds the settings instance it was built for plus its JSON, so replaced but equal settings
     * can keep the clock.
     */
    private record Running(Zone.EventSettings settings, String config, EventClock clock) {}

    private static final Map<String, Running> clocks = new HashMap<>();
    /**
     * Once-only keys that have fired this session.
     */
    private static final Set<String> done = new HashSet<>();
    private static final Random rng = new Random();
    public static int blackoutTicks;

    public static void reset() {
        reset(true);
    }

    public static void reset(boolean clearPlayerPity) {
        clocks.clear();
        done.clear();
        blackoutTicks = 0;
        if (clearPlayerPity) EventPity.reset();
    }

    public static void resetZone(String id) {
        // Matching on the id plus colon keeps id "a" from clearing keys of "ab".
        clocks.keySet().removeIf(k -> k.startsWith(id + ":"));
        done.removeIf(k -> k.startsWith(id + ":"));
    }

    public static String test(int event, Zone zone) {
        class_310 c = class_310.method_1551();
        if (c.field_1724 == null || !c.field_1724.method_7337())
            return "Проверка доступна в креативе";
        c.method_1507(null);
        // Events 3 and up run on a copy under a "preview:" id so they stay separate from the real
        // zone.
        if (event >= 3) {
            zone = zone.copy();
            zone.id = "preview:" + zone.id;
        }
        String result = fire(c, event, zone);
        Bridge.message(result == null ? "Проверка: событие запущено" : result);
        return result;
    }

    private static String fire(class_310 c, int event, Zone zone) {
        if (event == 0) {
            // Sound plays 3 blocks away at a random horizontal angle, 1 block up.
            double a = rng.nextDouble() * Math.PI * 2;
            class_243 p = c.field_1724.method_19538().method_1031(Math.cos(a) * 3, 1, Math.sin(a) * 3);
            return ZoneAudio.oneShot("branch_snap", p, 1.0F)
                    ? null
                    : "Проверь громкость «Окружение» и звуковое устройство";
        }
        if (event == 1)
            return WinterWorld.silhouette(c)
                    ? null
                    : "Для силуэта нет видимой свободной поверхности рядом";
        if (event >= 3)
            return HorrorEffects.start(c, zone, event);
        // Any other index below 3 is a lamp blackout, which needs the lamp worn, on and charged;
        // the 65-tick countdown is decremented in tick.
        if (!WhiteoutClient.equipped())
            return "Надень фонарь перед проверкой сбоя";
        if (!WhiteoutClient.lampOn)
            return "Сначала включи фонарь";
        if (WhiteoutClient.charge() <= 0)
            return "Сначала замени батарейку";
        blackoutTicks = 65;
        return null;
    }

    public static void tick(class_310 c) {
        // Nothing advances while a screen is open or recording is active, including the blackout
        // countdown.
        if (c.field_1755 != null || DirectorRecorder.active())
            return;
        if (blackoutTicks > 0)
            blackoutTicks--;
        Set<String> now = new HashSet<>();
        String dim = c.field_1687.method_27983().method_29177().toString();
        for (Zone z : Bridge.snapshot.zones) {
            if (!z.contains(c.field_1724.method_23317(), c.field_1724.method_23318(), c.field_1724.method_23321(), dim))
                continue;
            for (int i = 0; i < Zone.EVENT_COUNT; i++) {
                Zone.EventSettings e = z.event(i);
                String key = z.id + ":" + i;
                if (!e.enabled)
                    continue;
                // The key is recorded before the skip checks so a skipped event still keeps its
                // clock.
                now.add(key);
                Running r = clocks.get(key);
                // Rebuilt only when the settings object was replaced; if it serializes to the same
                // JSON, the old clock keeps its timing.
                if (r == null || r.settings != e) {
                    // Keep the running clock when the new settings serialize to the same config
                    String config = Store.GSON.toJson(e);
                    r = new Running(e, config, r != null && r.config.equals(config) ? r.clock : new EventClock(e));
                    clocks.put(key, r);
                }
                if (e.once && (done.contains(key) || Bridge.snapshot.completedEvents.contains(key)))
                    continue;
                if (StoryRuntime.busy()) continue;
                if (!StoryRules.matches(Bridge.snapshot.storyVariables, e.conditions)) continue;
                if (EventPity.attempt(r.clock, e, i, rng) != EventPity.Attempt.HIT) continue;
                int index = i;
                Running clock = r;
                // The runner rechecks the zone and dimension at firing time, since the player may
                // have moved, and reports success only when fire returns null.
                StoryRuntime.fire(key, e.once, e.conditions, e.actions, () -> {
                    String currentDim = c.field_1687.method_27983().method_29177().toString();
                    return z.contains(c.field_1724.method_23317(), c.field_1724.method_23318(),
                            c.field_1724.method_23321(), currentDim)
                            && fire(c, index, z) == null;
                }, success -> {
                    // Success is passed twice to resolve; only successful once-only events are
                    // marked done.
                    clock.clock.resolve(e, success, success);
                    if (success) {
                        EventPity.succeeded(index);
                        if (e.once) done.add(key);
                    }
                });
            }
        }
        clocks.keySet().retainAll(now);
    }
}
