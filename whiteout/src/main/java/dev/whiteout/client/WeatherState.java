/*
 * Chooses the weather zone around the player each tick and eases fog, visibility, snow, storm,
 * snow distance and shelter toward it, so borders blend instead of snapping. Non-shelter zones win
 * over shelter zones as weather sources. A lost zone is kept for up to 10 ticks, and a switch
 * between two zones records a handoff that cross-fades by the new zone's edge weight. The static
 * values are shared with SurvivalState and WhiteoutClient, and reset restores the defaults.
 */
package dev.whiteout.client;

import dev.whiteout.Zone;
import dev.whiteout.ZoneSelection;

import java.util.Objects;

import net.minecraft.class_310;

public final class WeatherState {
    public static float snow, storm, shelter, strength, snowDistance = 64;
    public static Zone shelterZone;
    private static Zone weatherZone, handoffFrom;
    private static String handoffTo = "";
    private static int missingWeatherTicks;

    public static void reset() {
        strength = shelter = storm = snow = 0;
        snowDistance = 64;
        shelterZone = weatherZone = handoffFrom = null; handoffTo = "";
        missingWeatherTicks = 0;
    }

    public static void tick(class_310 c) {
        var p = c.field_1724; var worldId = c.field_1687.method_27983().method_29177().toString();
        var zones = Bridge.snapshot.zones;
        // Shelter zones supply weather only when no other zone matches.
        var w = ZoneSelection.chooseMatching(zones, space -> !space.shelter,
            p.method_23317(), p.method_23318(), p.method_23321(), worldId);
        if (w == null) w = ZoneSelection.chooseMatching(zones, space -> space.shelter,
            p.method_23317(), p.method_23318(), p.method_23321(), worldId);
        if (weatherZone != null) {
            var current = findById(zones, weatherZone.id);
            // A remembered zone counts as lost if the snapshot no longer has its id or the player
            // stands in its excluded area.
            if (current == null
                || current.excluded(p.method_23317(), p.method_23318(), p.method_23321())) {
                weatherZone = null; handoffFrom = null; handoffTo = "";
                // Skip the grace period for the lost zone.
                missingWeatherTicks = 11;
            }
        }
        shelterZone = ZoneSelection.chooseMatching(zones, space -> space.shelter,
            p.method_23317(), p.method_23318(), p.method_23321(), worldId);
        float targetShelter = shelterZone == null ? 0 : shelterZone.weight(p.method_23317(), p.method_23318(), p.method_23321(), worldId);
        // Moves 10% of the remaining gap per tick. Example: from 0 toward 1 it reads 0.1, then
        // 0.19, then 0.271.
        shelter += (targetShelter - shelter) * .10f;
        float fogTarget = 0, visibilityTarget = 256, snowTarget = 0, stormTarget = 0, targetStrength = 0;
        float targetSnowDistance = snowDistance;
        if (w != null) {
            missingWeatherTicks = 0;
            // Any change of zone id starts a handoff from the previous zone.
            if (weatherZone != null && !weatherZone.id.equals(w.id)) { handoffFrom = weatherZone; handoffTo = w.id; }
        } else missingWeatherTicks++;
        float weight = w == null ? 0 : w.weight(p.method_23317(), p.method_23318(), p.method_23321(), worldId);
        if (w != null) {
            if (handoffFrom != null && handoffTo.equals(w.id)) {
                // The new zone's edge weight drives the blend, and the handoff ends once that
                // weight reaches 0.995.
                float k = weight; fogTarget = lerp(fogOf(handoffFrom), fogOf(w), k);
                visibilityTarget = lerp(visOf(handoffFrom), visOf(w), k);
                snowTarget = lerp(snowOf(handoffFrom), snowOf(w), k);
                stormTarget = lerp(stormOf(handoffFrom), stormOf(w), k);
                targetSnowDistance = lerp(snowDistanceOf(handoffFrom), snowDistanceOf(w), k);
                targetStrength = 1;
                if (k >= .995f) { handoffFrom = null; handoffTo = ""; }
            } else if (weatherZone == null || weatherZone.id.equals(w.id)) {
                // Weather fades in from a zero baseline by edge weight instead of jumping at edges.
                fogTarget = fogOf(w) * weight;
                // Example: visibility 64 at weight 0.5 gives 256 − 192 × 0.5 = 160.
                visibilityTarget = 256 + (visOf(w) - 256) * weight;
                snowTarget = snowOf(w) * weight; stormTarget = stormOf(w) * weight;
                targetSnowDistance = snowDistanceOf(w);
                targetStrength = weight;
            } else {
                fogTarget = fogOf(w); visibilityTarget = visOf(w); snowTarget = snowOf(w); stormTarget = stormOf(w);
                targetSnowDistance = snowDistanceOf(w);
                targetStrength = 1;
            }
            weatherZone = w;
        } else if (weatherZone != null && missingWeatherTicks <= 10) {
            // Keep the last weather alive for a short gap.
            fogTarget = fogOf(weatherZone); visibilityTarget = visOf(weatherZone);
            snowTarget = snowOf(weatherZone); stormTarget = stormOf(weatherZone);
            targetSnowDistance = snowDistanceOf(weatherZone);
            targetStrength = 1;
        } else if (missingWeatherTicks > 10) {
            // Past the grace period the targets keep their defaults (no fog, 256 visibility), so
            // the eased values fade out.
            weatherZone = null; handoffFrom = null; handoffTo = "";
        }
        // Strength and storm ease at 8% per tick, the other values at 10%.
        strength += (targetStrength - strength) * .08f;
        storm += (stormTarget - storm) * .08f;
        snowDistance += (targetSnowDistance - snowDistance) * .10f;
        snow += (snowTarget - snow) * .10f;
        WhiteoutClient.fogAmount += (fogTarget - WhiteoutClient.fogAmount) * .10f;
        WhiteoutClient.viewDistance += (visibilityTarget - WhiteoutClient.viewDistance) * .10f;
        // Shelter first, then the current weather zone, then the last one during the grace period.
        WhiteoutClient.active = shelterZone != null ? shelterZone
            : w != null ? w : (missingWeatherTicks <= 10 ? weatherZone : null);
    }

    /**
     * A blizzard forces fog of at least 0.94, visibility of at most 9, full snow and full storm.
     */
    private static float fogOf(Zone zone) { return Math.max(zone.fog, zone.blizzard ? .94f : 0); }
    private static float visOf(Zone zone) { return Math.min(zone.visibility, zone.blizzard ? 9 : 256); }
    private static float snowOf(Zone zone) { return Math.max(zone.snow, zone.blizzard ? 1 : 0); }
    /**
     * Clamped to the range 12–256.
     */
    private static float snowDistanceOf(Zone zone) { return Math.max(12, Math.min(256, zone.snowDistance)); }
    private static float stormOf(Zone zone) { return zone.blizzard ? 1 : 0; }
    /**
     * The weight is clamped to 0–1, so out-of-range edge weights never overshoot either endpoint.
     */
    private static float lerp(float a, float b, float k) { return a + (b - a) * Math.max(0, Math.min(1, k)); }

    /**
     * Uses the same priority as tick, but for any point, as when SurvivalState reads the cold at
     * the player.
     */
    public static Zone weatherAt(double x, double y, double z, String worldId) {
        var zones = Bridge.snapshot.zones;
        var normal = ZoneSelection.chooseMatching(zones,
            space -> !space.shelter, x, y, z, worldId);
        return normal != null ? normal
            : ZoneSelection.chooseMatching(zones,
                space -> space.shelter, x, y, z, worldId);
    }

    private static Zone findById(Iterable<Zone> zones, String id) {
        // Skips null entries. Because Objects.equals is used, a null id matches a zone whose id is
        // null.
        for (var zone : zones) if (zone != null && Objects.equals(zone.id, id)) return zone;
        return null;
    }

    /** True if any shelter zone contains the point. */
    public static boolean sheltered(double x, double y, double z, String worldId) {
        // Uses plain containment with no edge weight, so a point at the very border already counts
        // as sheltered.
        for (var space : Bridge.snapshot.zones)
            if (space.shelter && space.contains(x, y, z, worldId)) return true;
        return false;
    }
}
