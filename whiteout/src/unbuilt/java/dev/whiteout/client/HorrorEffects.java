/*
 * Drives scripted scare effects on the client. start launches one event by kind number (3 to 9)
 * and returns null on success, or a Russian message explaining why it refused. tick advances every
 * running effect once per game tick. Each effect keeps its own countdown, its data and a copy of
 * the zone that launched it in static fields, and within cancels it once the player is no longer
 * inside a zone with that id in the current snapshot. The tick also schedules random eerie
 * ambience for the zone the player stands in.
 */
package dev.whiteout.client;

import dev.whiteout.EyeRules;
import dev.whiteout.Zone;
import dev.whiteout.ZoneSelection;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class HorrorEffects {
    private static String owner = "", eerieOwner = "";
    /**
     * Countdowns here run in ticks and are decremented only by tick; eyeFade stays -1 until the
     * eyes are noticed.
     */
    private static int lull, steps, stepWait, stepLife, eerieWait = 120, eyeAge, eyeFade = -1, breathLife;
    private static int knocks, knockWait;
    private static class_243 knockOrigin;
    private static float wind = 1f;
    private static class_243 previous, stepOrigin, eyes;
    /**
     * Copies of the launching zone, matched only by id inside within, so each effect ends when
     * that zone leaves the snapshot or the player leaves it.
     */
    private static Zone eyeZone, lullZone, stepZone, breathZone, knockZone;
    private static class_243 breathStart;
    private static ZoneAudio.FadeSound foreignBreath;
    private static int eyeLife;

    /**
     * Stops the breath sound first, then returns the counters to their idle values, with eerieWait
     * back at 120 and wind gain at full.
     */
    public static void reset() {
        stopBreath();
        steps = stepWait = stepLife = lull = eyeAge = eyeLife = knockWait = knocks = 0;
        eerieWait = 120;
        wind = 1f;
        previous = stepOrigin = eyes = knockOrigin = null;
        eyeZone = lullZone = stepZone = knockZone = null;
        eyeFade = -1;
        owner = eerieOwner = "";
    }

    public static String diagnostic() {
        return "lull=" + lull + ", windGain=" + wind + ", steps=" + steps + ", eyes=" + eyeLife + ", foreignBreath=" + breathLife;
    }
    public static float windFactor() { return wind; }
    public static class_243 eyes() { return eyes; }
    /**
     * Example: eyeLife 6 and eyeFade 2 give 0.5 × 0.667, about 0.33.
     */
    public static float eyesAlpha() {
        // Fades out over the last ticks of life and after the player notices them.
        return Math.min(1f, eyeLife / 12f) * (eyeFade < 0 ? 1f : eyeFade / 3f);
    }
    public static boolean foreignBreathActive() { return breathLife > 0; }

    /**
     * Traces from the camera position to the point and reports true only for result type
     * field_1333, the case that start and the knock search treat as no block in the way.
     */
    public static boolean eyeVisible(class_310 client, class_243 point) {
        class_3965 hit = client.field_1687.method_17742(new class_3959(
                client.field_1773.method_19418().method_19326(), point,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724));
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    private static void stopBreath() {
        if (foreignBreath != null) class_310.method_1551().method_1483().method_4870(foreignBreath);
        foreignBreath = null; breathLife = 0; breathZone = null; breathStart = null;
    }

    private static boolean within(class_310 client, Zone zone) {
        if (zone == null) return false;
        // Preview zones count as occupied everywhere, without a snapshot lookup.
        if (zone.id.startsWith("preview:")) return true;
        String dim = client.field_1687.method_27983().method_29177().toString();
        double X = client.field_1724.method_23317(), Y = client.field_1724.method_23318(), Z = client.field_1724.method_23321();
        for (Zone current : Bridge.snapshot.zones) {
            if (current != null && current.id.equals(zone.id) && current.contains(X, Y, Z, dim)) return true;
        }
        return false;
    }

    public static String start(class_310 client, Zone zone, int kind) {
        if (zone == null) return "Сначала выбери зону";
        switch (kind) {
            case 3 -> { return WinterWorld.strangerTracks(client) ? null : "Для следов нужен снег впереди игрока"; }
            case 4 -> {
                // The stillness check allows at most 0.0009 in the squared value, that is 0.03
                // unsquared.
                if (client.field_1724.method_18798().method_37268() > 0.0009) return "Лишние шаги ждут, пока игрок остановится";
                double rad = Math.toRadians(client.field_1724.method_36454());
                // Puts the step 2.5 blocks away horizontally and 0.1 up along (sin a, -cos a) for
                // the player's angle a; this step plays 0.25 to one side and tick plays the second
                // 0.25 to the other.
                class_243 origin = client.field_1724.method_19538().method_1031(Math.sin(rad) * 2.5, 0.1, -Math.cos(rad) * 2.5);
                if (!ZoneAudio.oneShot("phantom_step", origin.method_1031(-0.25, 0, 0), 0.7f)) return "Проверь громкость «Окружение»";
                // steps = 1 leaves one more footstep, which tick plays once stepWait runs from 10
                // to 0; stepLife 40 cancels it if that never happens.
                stepZone = zone.copy(); steps = 1; stepLife = 40; stepWait = 10; stepOrigin = origin; return null;
            }
            case 5 -> {
                if (eyeLife > 0) return "Глаза уже появились";
                class_243 p = zone.lightFixed ? new class_243(zone.lightX, zone.lightY, zone.lightZ) : WinterWorld.eyesPosition(client);
                if (p == null) return "Не найдено видимое свободное место для глаз";
                if (client.field_1724.method_5707(p) > 128 * 128) return "Глаза дальше 128 блоков — подойди ближе";
                // Requires both the shape test on the block at the point and a clear line from the
                // camera.
                if (client.field_1687.method_8320(class_2338.method_49638(p)).method_26220(client.field_1687, class_2338.method_49638(p)).method_1110()
                        && eyeVisible(client, p)) {
                    // Eyes last 160 ticks; eyeAge starts at 0, so the first five ticks cannot
                    // count as noticed.
                    eyes = p; eyeLife = 160; eyeAge = 0; eyeFade = -1; eyeZone = zone.copy(); return null;
                }
                return "Глаза закрыты препятствием — измени позицию";
            }
            case 6 -> {
                if (WeatherState.shelter < 0.25) return "Шум укрытия работает внутри зоны-укрытия";
                if (WeatherState.storm < 0.25) return "Для шума укрытия нужна сильнейшая метель снаружи";
                return shelterSound(client, zone.eerieVolume) ? null : "Проверь громкость «Окружение»";
            }
            case 7 -> {
                if (!zone.eerie) return "Для затишья выбери жуткий тип зоны";
                lull = 160; lullZone = zone.copy(); return null;
            }
            case 8 -> {
                // Needs a shelter level of at least 0.25 to start, while tick keeps knocking down
                // to 0.15.
                if (!zone.shelter || WeatherState.shelter < 0.25) return "Стук работает внутри зоны-укрытия";
                class_243 eye = client.field_1724.method_33571();
                // Casts eight horizontal rays 45 degrees apart, each 6 blocks long from the eye
                // position; bestDistance holds a squared distance.
                class_243 best = null; double bestDistance = 49;
                for (int i = 0; i < 8; ++i) {
                    double ang = i * Math.PI / 4.0;
                    class_243 dir = new class_243(Math.cos(ang), 0, Math.sin(ang));
                    class_3965 hit = client.field_1687.method_17742(new class_3959(eye, eye.method_1019(dir.method_1021(6)),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724));
                    if (hit.method_17783() != class_239.class_240.field_1333 && eye.method_1025(hit.method_17784()) < bestDistance) {
                        bestDistance = eye.method_1025(hit.method_17784());
                        // The knock sits 0.6 blocks past the nearest hit along its ray, so it
                        // sounds from behind the surface.
                        best = hit.method_17784().method_1019(dir.method_1021(0.6));
                    }
                }
                if (best == null) return "Для стука нужна стена или дверь в пределах 6 блоков";
                if (!ZoneAudio.oneShot("roof_knock", best, 0.45f)) return "Проверь громкость «Окружение»";
                // One knock plays now and knocks = 2 leaves two more, 14 ticks apart, for three in
                // total.
                knockZone = zone.copy(); knockOrigin = best; knocks = 2; knockWait = 14; return null;
            }
            case 9 -> {
                if (breathLife > 0) return "Чужое дыхание уже звучит";
                if (client.field_1724.method_18798().method_37268() > 0.0009) return "Чужое дыхание ждёт остановки игрока";
                class_243 donor = null;
                // Tries points 1.6 blocks away at 180, then 135 and -135 degrees from the player's
                // angle, slightly below eye height. The 180 candidate lies on the same (sin a,
                // -cos a) line as the phantom step. The first one with a clear line from the
                // camera is used.
                for (int side : new int[]{180, 135, -135}) {
                    double rad = Math.toRadians(client.field_1724.method_36454() + side);
                    class_243 candidate = client.field_1724.method_33571()
                            .method_1031(-Math.sin(rad) * 1.6, -0.12, Math.cos(rad) * 1.6);
                    if (eyeVisible(client, candidate)) { donor = candidate; break; }
                }
                if (donor == null) return "Для дыхания нет свободного места рядом";
                foreignBreath = ZoneAudio.positioned("foreign_breath", donor, 0.6f);
                if (foreignBreath == null) return "Проверь громкость «Окружение»";
                breathLife = 72; breathZone = zone.copy(); breathStart = client.field_1724.method_19538();
                return null;
            }
        }
        return "Неизвестное событие";
    }

    /**
     * Picks one of three sounds at random and offsets it from the player by index: 0 to (3, 1, 2),
     * 1 to (-2, 4, 2), 2 to (-2, 1, 2).
     */
    private static boolean shelterSound(class_310 client, float volume) {
        String[] keys = {"window_rattle", "roof_knock", "house_creak"};
        int index = client.field_1687.field_9229.method_43048(keys.length);
        class_243 at = client.field_1724.method_19538().method_1031(index == 0 ? 3 : -2, index == 1 ? 4 : 1, 2);
        return ZoneAudio.oneShot(keys[index], at, volume);
    }

    public static void tick(class_310 client) {
        if (client.field_1755 != null) return; // Effects wait while a screen is open.
        class_243 now = client.field_1724.method_19538();
        if (knocks > 0) {
            // Leaving the knock zone or shelter dropping below 0.15 discards the remaining knocks.
            if (!within(client, knockZone) || WeatherState.shelter < 0.15) knocks = 0;
            else {
                if (--knockWait <= 0) { ZoneAudio.oneShot("roof_knock", knockOrigin, 0.45f); knocks--; knockWait = 14; }
            }
        }
        if (steps > 0) {
            // stepLife and stepWait both drop once per tick while the zone holds, so with the
            // values from start the second step plays on the tenth tick.
            if (!within(client, stepZone) || --stepLife <= 0) steps = 0;
            else if (--stepWait <= 0) { ZoneAudio.oneShot("phantom_step", stepOrigin.method_1031(0.25, 0, 0), 0.7f); steps--; }
        }
        // Lull counts down 160 ticks inside its zone and plays a phantom step at volume 0.85,
        // offset (2, 0, -1), when 40 remain.
        if (lull > 0) { if (!within(client, lullZone)) lull = 0; else { lull--; if (lull == 40) ZoneAudio.oneShot("phantom_step", now.method_1031(2, 0, -1), 0.85f); } }
        // Wind gain moves 9% of the way to its target each tick: 0.04 while more than 40 lull
        // ticks remain, otherwise 1. From 1, the first lull tick gives 1 + (0.04 - 1) × 0.09 =
        // 0.9136.
        wind += ((lull > 40 ? .04f : 1f) - wind) * .09f;
        // Breath stops when its 72 ticks run out, when the zone is left, or when the player moves
        // more than 1.5 blocks (2.25 squared) from where it started.
        if (breathLife > 0 && (--breathLife == 0 || !within(client, breathZone) || now.method_1025(breathStart) > 2.25)) stopBreath();
        if (eyeLife > 0 && within(client, eyeZone)) {
            eyeLife--; eyeAge++;
            class_243 toEyes = eyes.method_1020(client.field_1773.method_19418().method_19326());
            // Noticing is tested only after five ticks and before any fade. It passes EyeRules the
            // dot product of the camera's method_19335 vector with the unit direction to the eyes,
            // the squared distance and visibility.
            boolean seen = eyeAge > 5 && eyeFade < 0
                    && EyeRules.noticed(new class_243(client.field_1773.method_19418().method_19335()).method_1026(toEyes.method_1029()),
                        toEyes.method_1027(), eyeVisible(client, eyes));
            // Once the eyes are seen, eyeFade goes 3, 2, 1, 0 over the following ticks, and the
            // eyes vanish at 0, so eyesAlpha fades in thirds.
            eyeFade = seen ? 3 : (eyeFade > 0 ? eyeFade - 1 : eyeFade);
            if (eyeLife == 0 || eyeFade == 0 || client.field_1724.method_5707(eyes) > 128 * 128) { eyeLife = 0; eyes = null; }
        } else { eyeLife = 0; eyes = null; }

        String dim = client.field_1687.method_27983().method_29177().toString();
        Zone zone = ZoneSelection.choose(Bridge.snapshot.zones, now.field_1352, now.field_1351, now.field_1350, dim);
        // The key joins id and interval, so editing the interval restarts the countdown just like
        // entering a new zone.
        String eerieId = zone == null || !zone.eerie ? "" : zone.id + ":" + zone.eerieInterval;
        if (!eerieId.equals(eerieOwner)) { eerieOwner = eerieId; eerieWait = zone == null ? 120 : zone.eerieInterval * 20; }
        // Short-circuiting means eerieWait counts down only while eerie and ambience are on and no
        // lull runs.
        if (zone != null && zone.eerie && zone.ambience && lull == 0 && --eerieWait <= 0) {
            // Interval seconds become ticks at 20 each, plus a random amount bounded by half that.
            // For example, interval 6 gives 120 plus a draw with bound 60. Math.max keeps the
            // bound at least 1.
            eerieWait = zone.eerieInterval * 20 + client.field_1687.field_9229.method_43048(Math.max(1, zone.eerieInterval * 10));
            if (zone.shelter && WeatherState.storm > .25) shelterSound(client, zone.eerieVolume);
            else {
                String[] keys = {"owl", "wolf_howl", "forest_creak"};
                double angle = client.field_1687.field_9229.method_43058() * Math.PI * 2.0;
                // Forest sounds come from a random direction, 7 blocks out and 2 up.
                ZoneAudio.oneShot(keys[client.field_1687.field_9229.method_43048(keys.length)],
                        now.method_1031(Math.cos(angle) * 7, 2, Math.sin(angle) * 7), zone.eerieVolume);
            }
        }
    }
}
