/*
 * Models one zone as either a sphere (center and radius) or a block-aligned box built from two
 * corners, with optional box cut-outs, tuning values and ten event-setting slots. contains gives a
 * hard in/out test for a point, and weight gives a 0–1 fade that reaches 1 at the transition depth
 * inside the edge. Both weight and contains reject a point when the zone is disabled, in another
 * dimension, or inside a cut. For boxes the center is derived from the corners, so validate (which
 * calls updateCenter) should run after corners change. copy makes an independent instance by a
 * JSON round trip.
 */
package dev.whiteout;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Zone {
    /**
     * id is a fresh random UUID string for every new instance; ZoneSelection uses it as the last
     * tie-breaker, and validate caps it at 64 characters.
     */
    public String id = UUID.randomUUID().toString(), name = "Зона", dimension = "minecraft:overworld";
    public double x, y, z;
    public List<ZoneCut> exclusions = new ArrayList<>();

    /**
     * Each cut gets this zone, so cuts marked fullHeight take their vertical span from the zone;
     * null entries are skipped here even though validate rejects them.
     */
    public boolean excluded(double px, double py, double pz) { if(exclusions == null || exclusions.isEmpty()) return false; for(ZoneCut c : exclusions) if(c != null && c.contains(this, px, py, pz)) return true; return false; }

    // Бокс задаётся двумя противоположными углами; границы выровнены по блокам.
    public boolean cuboid = false; public double x1, y1, z1, x2, y2, z2;
    /**
     * Lower bounds floor the smaller corner, e.g. x1=10.7, x2=3.2 gives minX 3.
     */
    public double minX() { return Math.floor(Math.min(x1, x2)); } public double minY() { return Math.floor(Math.min(y1, y2)); } public double minZ() { return Math.floor(Math.min(z1, z2)); }
    /**
     * Adding 1 after flooring makes the box cover the whole block holding the far corner: 10.7
     * gives maxX 11, so the box spans 3..11, 8 blocks, with the upper bound exclusive in contains.
     */
    public double maxX() { return Math.floor(Math.max(x1, x2)) + 1; } public double maxY() { return Math.floor(Math.max(y1, y2)) + 1; } public double maxZ() { return Math.floor(Math.max(z1, z2)) + 1; }
    /**
     * Boxes use their block-aligned extents and spheres use 4/3·π·r³, e.g. radius 20 gives about
     * 33510; ZoneSelection prefers the smaller value.
     */
    public double size() { return cuboid ? (maxX() - minX()) * (maxY() - minY()) * (maxZ() - minZ()) : 4.0 * Math.PI * radius * radius * radius / 3.0; }
    /**
     * Returns 0 anywhere inside or on the surface, and it ignores enabled, dimension and cuts.
     */
    public double boundaryDistanceSquared(double px, double py, double pz) {
        // Sphere example: center at origin, radius 20, point at x=25 gives distance 5, result 25.
        if(!cuboid) { double distance = Math.max(0, Math.sqrt((px-x)*(px-x)+(py-y)*(py-y)+(pz-z)*(pz-z))-radius); return distance*distance; }
        // Per axis the gap is 0 within the slab, otherwise the distance to the nearer face, e.g.
        // minX 3, maxX 11, px 14 gives dx 3.
        double dx=Math.max(0,Math.max(minX()-px,px-maxX())), dy=Math.max(0,Math.max(minY()-py,py-maxY())), dz=Math.max(0,Math.max(minZ()-pz,pz-maxZ())); return dx*dx+dy*dy+dz*dz;
    }
    /**
     * Spheres keep their stored center; a box spanning 3..11 in x gets x=7.
     */
    public void updateCenter() { if(!cuboid) return; x = (minX()+maxX())/2; y = (minY()+maxY())/2; z = (minZ()+maxZ())/2; }
    /**
     * Box sizes are truncated to whole blocks; a sphere prints its float radius as stored.
     */
    public String shapeLabel() { return cuboid ? "бокс " + (long)(maxX()-minX()) + "×" + (long)(maxY()-minY()) + "×" + (long)(maxZ()-minZ()) : "радиус " + radius; }
    public static double[] parseCorner(String text) {
        // Splits on runs of whitespace, commas or semicolons, so "1, 64;-5" yields three parts;
        // any other count throws.
        String[] parts = text.trim().split("[\\s,;]+"); if(parts.length != 3) throw new IllegalArgumentException("Введи X Y Z через пробел");
        // Non-numeric text throws NumberFormatException, which is an IllegalArgumentException;
        // "NaN" and "Infinity" parse, so they are rejected here.
        double[] value = new double[3]; for(int i=0;i<3;i++) { value[i] = Double.parseDouble(parts[i]); if(!Double.isFinite(value[i])) throw new IllegalArgumentException("Координаты должны быть числами"); }
        return value;
    }

    /**
     * radius only matters when cuboid is false; validate limits it to 1–100, snowDistance to
     * 12–256 and visibility to 4–256.
     */
    public float radius = 20f, fog = .55f, snow = .50f, snowDistance = 64f, visibility = 32f, volume = .60f, ambientVolume = .80f;
    public int priority = 0, music = 0, delay = 0;
    public boolean repeat = true, ambience = true, enabled = true, shelter = false, blizzard = false, showBoundary = false;
    /**
     * Fade depth in blocks used by weight; 0 switches weight to a hard edge, and validate allows
     * 0–20.
     */
    public float transition = 5f;

    public boolean eerie = false, lightFixed = false; public float cold = 0f, eerieVolume = .65f; public int eerieInterval = 40; public double lightX, lightY, lightZ;
    /**
     * The array holds EVENT_COUNT names in the same order as event(index), so name i labels slot
     * i.
     */
    public static final int EVENT_COUNT = 10; public static final String[] EVENT_NAMES = {"Треск ветки", "Силуэт", "Сбой фонаря", "Чужие следы", "Лишние шаги", "Глаза в темноте", "Шум укрытия", "Затишье", "Стук снаружи", "Чужое дыхание"};
    public static class EventSettings {
        /**
         * chance is a 0–1 fraction while both pity values are on a 0–100 scale.
         */
        public boolean enabled = false, repeat = false, once = false; public float chance = .5f; public boolean pityEnabled = false; public float pityBonusPerMiss = 10f, pityMaxChance = 90f; public int delay = 10, interval = 60;
        public List<StoryRules.Condition> conditions = new ArrayList<>(); public List<StoryRules.Action> actions = new ArrayList<>();
        /**
         * delay may be 0–3600 and interval 5–3600; condition and action lists are checked by
         * StoryRules first.
         */
        public void validate() { StoryRules.validate(conditions, actions); range(chance,0,1); range(pityBonusPerMiss,0,100); range(pityMaxChance,0,100); if(delay < 0 || delay > 3600 || interval < 5 || interval > 3600) throw new IllegalArgumentException("Некорректное событие"); }
    }
    public EventSettings strangerTracks = new EventSettings(), trailingSteps = new EventSettings(), shelterNoise = new EventSettings(), lull = new EventSettings();
    /**
     * Written to JSON as "eyes"; both "eyes" and "falseLight" are accepted when reading.
     */
    @SerializedName(value = "eyes", alternate = "falseLight") public EventSettings falseLight = new EventSettings(); public EventSettings foreignBreath = new EventSettings();
    public EventSettings outsideKnock = new EventSettings(), branch = new EventSettings(), silhouette = new EventSettings(), blackout = new EventSettings();
    /**
     * Index order differs from field declaration order; any index outside 0–9 throws.
     */
    public EventSettings event(int index) { return switch(index) { case 0 -> branch; case 1 -> silhouette; case 2 -> blackout; case 3 -> strangerTracks; case 4 -> trailingSteps; case 5 -> falseLight; case 6 -> shelterNoise; case 7 -> lull; case 8 -> outsideKnock; case 9 -> foreignBreath; default -> throw new IllegalArgumentException("Событие"); }; }

    /**
     * depth is the distance to the nearest face or sphere surface, and width is half the smallest
     * extent (or the radius), so the fade can always reach 1 by the middle.
     */
    public float weight(double px, double py, double pz, String dim) {
        if(!enabled || !dimension.equals(dim) || excluded(px, py, pz)) return 0f;
        double depth, width;
        if(cuboid) {
            if(!contains(px, py, pz, dim)) return 0f;
            // Shelter boxes measure all six faces; other boxes measure only the four side faces,
            // so their weight does not fade with height.
            if(shelter) { depth = Math.min(Math.min(Math.min(px-minX(), maxX()-px), Math.min(py-minY(), maxY()-py)), Math.min(pz-minZ(), maxZ()-pz)); width = Math.min(Math.min(maxX()-minX(), maxY()-minY()), maxZ()-minZ()) / 2.0; }
            else { depth = Math.min(Math.min(px-minX(), maxX()-px), Math.min(pz-minZ(), maxZ()-pz)); width = Math.min(maxX()-minX(), maxZ()-minZ()) / 2.0; }
        } else { depth = radius - Math.sqrt((px-x)*(px-x)+(py-y)*(py-y)+(pz-z)*(pz-z)); width = radius; }
        // With no transition the result is exactly 0 or 1 from contains.
        if(transition == 0f) return contains(px,py,pz,dim) ? 1f : 0f;
        // The 0.1 floor prevents division by zero, and t is clamped to 0–1 before the smoothstep
        // t²(3−2t). Example: radius 20, transition 5, point 18 from center gives depth 2, t=0.4,
        // weight 0.16·2.2 = 0.352.
        float t = (float) Math.max(0, Math.min(1, depth / Math.max(.1, Math.min(transition, width)))); return t*t*(3-2*t);
    }
    /**
     * Because of the JSON round trip, the copy shares no lists or event objects with this zone.
     */
    public Zone copy() { return Store.GSON.fromJson(Store.GSON.toJson(this), Zone.class); }

    /**
     * Box upper bounds are exclusive while the sphere surface counts as inside.
     */
    public boolean contains(double px, double py, double pz, String dim) {
        if(!enabled || !dimension.equals(dim) || excluded(px, py, pz)) return false;
        if(cuboid) return px >= minX() && px < maxX() && py >= minY() && py < maxY() && pz >= minZ() && pz < maxZ();
        return (px - x) * (px - x) + (py - y) * (py - y) + (pz - z) * (pz - z) <= radius * radius;
    }

    /**
     * Besides throwing on bad data, this mutates the zone: a null cut list becomes empty and a box
     * gets its center recomputed. The corners are checked before updateCenter, so the coordinate
     * check below sees derived values. Horizontal limits are 29,999,900 and vertical limits
     * 2,000,000 throughout.
     */
    public void validate() {
        if(exclusions == null) exclusions = new ArrayList<>(); if(exclusions.size() > 32) throw new IllegalArgumentException("Не больше 32 вырезов на зону");
        for(ZoneCut c : exclusions) { if(c == null) throw new IllegalArgumentException("Пустой вырез"); c.validate(); }
        if(cuboid) { for(double value:new double[]{x1,z1,x2,z2}) if(!Double.isFinite(value) || Math.abs(value)>29_999_900) throw new IllegalArgumentException("Некорректный угол зоны"); for(double value:new double[]{y1,y2}) if(!Double.isFinite(value) || Math.abs(value)>2_000_000) throw new IllegalArgumentException("Некорректная высота зоны"); updateCenter(); }
        if(id == null || id.length() > 64 || name == null || name.isBlank() || name.length() > 48 || dimension == null || dimension.length() > 128) throw new IllegalArgumentException("Некорректное имя зоны");
        if(!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || Math.abs(x) > 29_999_900 || Math.abs(z) > 29_999_900 || Math.abs(y) > 2_000_000) throw new IllegalArgumentException("Некорректные координаты");
        range(cold,0,1); range(eerieVolume,0,1); if(eerieInterval < 5 || eerieInterval > 600) throw new IllegalArgumentException("Интервал звуков 5–600 секунд");
        if(!Double.isFinite(lightX) || !Double.isFinite(lightY) || !Double.isFinite(lightZ) || Math.abs(lightX) > 29_999_900 || Math.abs(lightZ) > 29_999_900 || Math.abs(lightY) > 2_000_000) throw new IllegalArgumentException("Координаты глаз");
        // Each of the ten slots must be non-null and pass its own checks.
        range(transition,0,20); for(int i=0;i<EVENT_COUNT;i++){ if(event(i) == null) throw new IllegalArgumentException("Настройки события"); event(i).validate(); }
        range(radius,1,100); range(fog,0,1); range(snow,0,1); range(snowDistance,12,256); range(visibility,4,256);
        range(volume,0,1); range(ambientVolume,0,1);
        // music may range from 0 up to MusicCatalog.COUNT inclusive.
        if(music < 0 || music > MusicCatalog.COUNT || delay < 0 || delay > 3600 || priority < -999 || priority > 999) throw new IllegalArgumentException("Некорректные параметры");
    }
    /**
     * Both ends are inclusive, and NaN or infinite values always fail.
     */
    private static void range(float value, float lo, float hi) { if(!Float.isFinite(value) || value < lo || value > hi) throw new IllegalArgumentException("Значение вне диапазона " + lo + "…" + hi); }
}
