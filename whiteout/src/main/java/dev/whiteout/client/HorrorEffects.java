/*
 * Runs client-side horror cues tied to a zone: start() checks a requested cue kind against the
 * player's state, returns an error message or null, and arms static timers that hold a copy of the
 * zone. tick() runs once per client tick. It counts those timers down, plays follow-up sounds, and
 * cancels each cue once within() no longer finds the player in its zone. It also eases the wind
 * factor and schedules random eerie ambience for the zone ZoneSelection picks at the player's
 * position. All state is static and shared, reset() clears it, and renderers read eyes(),
 * eyesAlpha() and windFactor().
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

/**
 * Client-side horror cues that are started for a zone and stop once the player leaves it.
 */
public final class HorrorEffects {
    /**
     * Timers count client ticks; eerieWait starts at 6 * 20 = 120 ticks, six seconds at the usual
     * 20 ticks per second.
     */
    private static int lull, steps, stepWait, stepLife, eerieWait = 6 * 20, knocks, knockWait;
    /**
     * eyeFade is -1 until the eyes are noticed, then counts 3, 2, 1, 0; wind is the gain that
     * tick() eases toward its target.
     */
    private static class_243 stepOrigin, eyes, knockOrigin; private static int eyeLife, eyeAge, eyeFade = -1; private static float wind = 1f;
    private static class_243 previous;
    private static ZoneAudio.FadeSound foreignBreath; private static int breathLife; private static class_243 breathStart;
    /**
     * eerieOwner holds "id:interval" of the current eerie zone, or "" when there is none, so a
     * change of zone or interval restarts the ambience countdown.
     */
    private static String eerieOwner = ""; private static String owner = ""; private static Zone stepZone, lullZone, eyeZone, knockZone, breathZone;
    /**
     * The breath sound is stopped first because stopBreath() needs the foreignBreath handle before
     * it is cleared.
     */
    public static void reset() {
        stopBreath(); knockWait = knocks = 0; knockOrigin = null; knockZone = null; eerieOwner = owner = ""; eyeAge = eyeLife = stepLife = stepWait = steps = lull = 0; eyeFade = -1; eerieWait = 6 * 20; wind = 1f;
        eyes = stepOrigin = previous = null; eyeZone = lullZone = stepZone = null;
    }

    public static String diagnostic() {
        return "lull=" + lull + ", windGain=" + wind + ", steps=" + steps + ", eyes=" + eyeLife + ", foreignBreath=" + breathLife;
    }
    public static float windFactor() { return wind; }
    public static class_243 eyes() { return eyes; }
    /**
     * The first factor fades the eyes out over their last 12 ticks of life, and the second fades
     * them out after they are noticed; e.g. eyeLife 6 with eyeFade 2 gives 0.5 * 0.667 ≈ 0.33.
     */
    public static float eyesAlpha() { return Math.min(1f, eyeLife / 12f) * (eyeFade < 0 ? 1f : eyeFade / 3f); }
    public static boolean foreignBreathActive() { return breathLife > 0; }
    /**
     * True when a block raycast from the camera to the target hits nothing, so the target is in
     * open line of sight.
     */
    public static boolean eyeVisible(class_310 client, class_243 target) { return client.field_1687.method_17742(new class_3959(client.field_1773.method_19418().method_71156(), target, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724)).method_17783() == class_239.class_240.field_1333; }
    private static void stopBreath() { if (foreignBreath != null) class_310.method_1551().method_1483().method_4870(foreignBreath); foreignBreath = null; breathLife = 0; breathZone = null; breathStart = null; }
    /**
     * The stored zone copy is used only for its id: the live snapshot decides containment, so a
     * zone removed from the snapshot ends its cues, while "preview:" zones always count as
     * entered.
     */
    private static boolean within(class_310 client, Zone zone) {
        if (zone == null) return false; if (zone.id.startsWith("preview:")) return true;
        String dimension = client.field_1687.method_27983().method_29177().toString(); double x = client.field_1724.method_23317(), y = client.field_1724.method_23318(), z = client.field_1724.method_23321();
        for (Zone current : Bridge.snapshot.zones) if (current != null && current.id.equals(zone.id) && current.contains(x, y, z, dimension)) return true;
        return false;
    }

    /** Applies a zone-gated horror cue; a null return indicates success. */
    public static String start(class_310 client, Zone zone, int kind) {
        // Kinds 3 to 9 are known; null means the cue started, and any other value is a message for
        // the user.
        if (zone == null) return "Сначала выбери зону";
        switch (kind) {
            case 3 -> { return WinterWorld.strangerTracks(client) ? null : "Для следов нужен снег впереди игрока"; }
            // Squared speed above 0.0009 means more than 0.03 blocks per tick; the offset (sin
            // yaw, -cos yaw) points opposite the facing, so with yaw 0 (facing +z) the origin is
            // 2.5 blocks behind at -z.
            case 4 -> { if (client.field_1724.method_18798().method_37268() > .0009) return "Лишние шаги ждут, пока игрок остановится"; double yaw = Math.toRadians(client.field_1724.method_36454()); class_243 origin = client.field_1724.method_73189().method_1031(Math.sin(yaw)*2.5, .1, -Math.cos(yaw)*2.5);
                // The first step sounds 0.25 left of the origin, and tick() plays the second 0.25
                // right of it after 10 ticks, unless the 40-tick window or the zone runs out
                // first.
                if (!ZoneAudio.oneShot("phantom_step", origin.method_1031(-.25, 0, 0), .7f)) return "Проверь громкость «Окружение»"; stepZone = zone.copy(); steps = 1; stepLife = 40; stepWait = 10; stepOrigin = origin; return null; }
            // The spot must be within 128 blocks, have an empty collision shape and be visible
            // from the camera; the eyes then live for 160 ticks.
            case 5 -> { if (eyeLife > 0) return "Глаза уже появились"; class_243 spot = zone.lightFixed ? new class_243(zone.lightX,zone.lightY,zone.lightZ) : WinterWorld.eyesPosition(client); if (spot == null) return "Не найдено видимое свободное место для глаз"; if (client.field_1724.method_5707(spot) > 128*128) return "Глаза дальше 128 блоков — подойди ближе"; if (!client.field_1687.method_8320(class_2338.method_49638(spot)).method_26220(client.field_1687,class_2338.method_49638(spot)).method_1110() || !eyeVisible(client,spot)) return "Глаза закрыты препятствием — измени позицию"; eyes = spot; eyeLife = 160; eyeAge = 0; eyeFade = -1; eyeZone = zone.copy(); return null; }
            case 6 -> { if (WeatherState.shelter < .25) return "Шум укрытия работает внутри зоны-укрытия"; if (WeatherState.storm < .25) return "Для шума укрытия нужна сильнейшая метель снаружи"; return shelterSound(client, zone.eerieVolume) ? null : "Проверь громкость «Окружение»"; }
            // A 160-tick lull drops the wind while more than 40 ticks remain and pauses eerie
            // ambience until it ends.
            case 7 -> { if (!zone.eerie) return "Для затишья выбери жуткий тип зоны"; lull = 160; lullZone = zone.copy(); return null; }
            // Eight horizontal rays 45° apart reach 6 blocks, so the 49 (7²) limit accepts any hit
            // and the nearest one wins; the point is pushed 0.6 past the hit into the wall, and
            // tick() plays two more knocks 14 ticks apart.
            case 8 -> { if (!zone.shelter || WeatherState.shelter < .25) return "Стук работает внутри зоны-укрытия"; class_243 eye = client.field_1724.method_33571(), point = null; double best = 49.0; for (int i=0;i<8;i++) { double a = i*Math.PI/4.0; class_243 dir = new class_243(Math.cos(a),0,Math.sin(a)); class_3965 hit = client.field_1687.method_17742(new class_3959(eye,eye.method_1019(dir.method_1021(6)),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,client.field_1724)); if (hit.method_17783()!=class_239.class_240.field_1333 && eye.method_1025(hit.method_17784())<best){best=eye.method_1025(hit.method_17784()); point=hit.method_17784().method_1019(dir.method_1021(.6));}} if (point == null) return "Для стука нужна стена или дверь в пределах 6 блоков"; if (!ZoneAudio.oneShot("roof_knock", point, .45f)) return "Проверь громкость «Окружение»"; knockOrigin=point; knockZone=zone.copy(); knocks=2; knockWait=14; return null; }
            // Candidates are tried directly behind the player, then behind-left and behind-right,
            // each 1.6 blocks from the eyes and 0.12 lower, and the first visible one is used;
            // breathStart lets tick() end the sound if the player moves.
            case 9 -> { if (breathLife > 0) return "Чужое дыхание уже звучит"; if (client.field_1724.method_18798().method_37268() > .0009) return "Чужое дыхание ждёт остановки игрока"; class_243 origin = null; for (int angle : new int[]{180,135,-135}) { double yaw = Math.toRadians(client.field_1724.method_36454() + angle); class_243 point = client.field_1724.method_33571().method_1031(-Math.sin(yaw)*1.6, -.12, Math.cos(yaw)*1.6); if (eyeVisible(client, point)) { origin = point; break; } } if (origin == null) return "Для дыхания нет свободного места рядом"; foreignBreath = ZoneAudio.positioned("foreign_breath", origin, .6f); if (foreignBreath == null) return "Проверь громкость «Окружение»"; breathLife = 72; breathZone = zone.copy(); breathStart = client.field_1724.method_73189(); return null; }
            default -> { return "Неизвестное событие"; }
        }
    }
    /**
     * One of three sounds is picked at random, with offsets (3,1,2) for index 0, (-2,4,2) for
     * index 1 and (-2,1,2) for index 2.
     */
    private static boolean shelterSound(class_310 client, float volume) { String[] ids = {"window_rattle","roof_knock","house_creak"}; int i = client.field_1687.field_9229.method_43048(ids.length); class_243 pos = client.field_1724.method_73189().method_1031(i==0?3:-2, i==1?4:1, 2); return ZoneAudio.oneShot(ids[i], pos, volume); }

    /**
     * Runs once per client tick; each cue is checked against its own zone copy before its timer
     * advances.
     */
    public static void tick(class_310 client) {
        if (client.field_1755 != null) return; // Freeze horror progress while a menu has the input.
        class_243 pos = client.field_1724.method_73189();
        // Knocks stop once shelter falls below 0.15, a lower threshold than the 0.25 that start()
        // requires.
        if (knocks > 0) if (!within(client, knockZone) || WeatherState.shelter < .15) knocks = 0; else if (--knockWait <= 0) { ZoneAudio.oneShot("roof_knock", knockOrigin, .45f); knocks--; knockWait = 14; }
        // stepLife only counts down while the player stays in the zone, and the second step fires
        // when stepWait reaches 0 on the tenth tick.
        if (steps > 0) if (within(client, stepZone) && --stepLife > 0) { if (--stepWait <= 0) { ZoneAudio.oneShot("phantom_step", stepOrigin.method_1031(.25,0,0), .7f); steps--; } } else steps = 0;
        // With 40 ticks left, 120 ticks into the lull, one louder step plays at a fixed offset
        // from the player.
        if (lull > 0) if (!within(client, lullZone)) lull = 0; else if (--lull == 40) ZoneAudio.oneShot("phantom_step", pos.method_1031(2,0,-1), .85f);
        // Wind moves 9% of the way to its target each tick; starting at 1 during a lull, one tick
        // gives 1 + (0.04 - 1) * 0.09 = 0.9136.
        wind += ((lull > 40 ? .04f : 1f) - wind) * .09f;
        // The breath stops when its timer runs out, the player leaves the zone or moves away from where it started.
        if (breathLife > 0 && (--breathLife == 0 || !within(client, breathZone) || pos.method_1025(breathStart) > 1.5*1.5)) stopBreath();
        // After 5 ticks, EyeRules.noticed gets the dot product of the look direction with the unit
        // direction to the eyes, the squared distance and visibility; a positive answer starts the
        // 3-tick fade, and leaving the zone removes the eyes at once.
        if (eyeLife > 0 && within(client, eyeZone)) { eyeLife--; eyeAge++; class_243 delta = eyes.method_1020(client.field_1773.method_19418().method_71156()); class_243 look = new class_243(client.field_1773.method_19418().method_19335()); if (eyeAge > 5 && eyeFade < 0 && EyeRules.noticed(look.method_1026(delta.method_1029()), delta.method_1027(), eyeVisible(client, eyes))) eyeFade = 3; else if (eyeFade > 0) eyeFade--; if (eyeLife == 0 || eyeFade == 0 || client.field_1724.method_5707(eyes) > 128*128) { eyeLife = 0; eyes = null; } } else { eyeLife = 0; eyes = null; }
        String dimension = client.field_1687.method_27983().method_29177().toString(); Zone zone = ZoneSelection.choose(Bridge.snapshot.zones, pos.field_1352, pos.field_1351, pos.field_1350, dimension); String next = zone != null && zone.eerie ? zone.id + ":" + zone.eerieInterval : "";
        // Entering a new eerie zone waits one full interval; with no zone the wait falls back to
        // 120 ticks.
        if (!next.equals(eerieOwner)) { eerieOwner = next; eerieWait = zone == null ? 6*20 : zone.eerieInterval * 20; }
        // The next wait is interval*20 plus a random part under interval*10 (Math.max keeps that
        // bound at least 1), e.g. 600 to 899 ticks for interval 30; outdoor sounds play 7 blocks
        // away at a random angle, 2 blocks up.
        if (zone != null && zone.eerie && zone.ambience && lull == 0 && --eerieWait <= 0) { eerieWait = zone.eerieInterval*20 + client.field_1687.field_9229.method_43048(Math.max(1, zone.eerieInterval*10)); if (zone.shelter && WeatherState.storm > .25) shelterSound(client, zone.eerieVolume); else { String[] ids = {"owl","wolf_howl","forest_creak"}; double angle = client.field_1687.field_9229.method_43058()*Math.PI*2; ZoneAudio.oneShot(ids[client.field_1687.field_9229.method_43048(ids.length)], pos.method_1031(Math.cos(angle)*7, 2, Math.sin(angle)*7), zone.eerieVolume); } }
    }
}
