/*
 * Holds a cutscene definition (scene settings, a list of camera keys and a list of timed events)
 * and turns a tick into an interpolated camera pose. normalize repairs or rejects field values in
 * place and sorts both lists by time. samplePrepared relies on that sorted order for its binary
 * search, so sample runs normalize first on every call. Each pose blends the two keys around the
 * tick, using the earlier key's ease curve and, for position, its interpolation mode with
 * neighbouring keys as spline controls.
 */
package dev.whiteout.client.director;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Camera keys interpolated along a Catmull-Rom or linear path, plus ordered events.
*/
public final class DirectorScene {
    public String id = "scene";
    public int durationTicks = 200;
    public boolean lockPlayer = true;
    public boolean hideHud = true;
    public boolean skippable = true;
    public boolean recordedPov = false;
    public boolean recordHeadBob = false;
    public LookAt lookAt = new LookAt();
    public boolean visualOverride = false;
    public float fogAmount = 0.55f; // 0..1
    public float fogVisibility = 32f; // 4..256
    public int fogFadeInTicks = 10;
    public int fogFadeOutTicks = 10;
    public List<CameraKey> camera = new ArrayList<>();
    public List<Event> events = new ArrayList<>();

    /**
     * Mutates this scene and returns it for chaining. Bad optional values fall back to defaults.
     * Non-finite camera coordinates or bob offsets, bad actor or LookAt data, and more than 40,000
     * camera keys throw IllegalArgumentException, possibly after earlier fields were already
     * rewritten.
     */
    public DirectorScene normalize() {
        if (lookAt == null) lookAt = new LookAt();
        lookAt.normalize();
        if (id == null || id.isBlank()) id = "scene";
        // Any run of characters other than letters, digits, underscore or hyphen becomes one
        // underscore, e.g. " my scene!" trims to "my scene!" and then becomes "my_scene_".
        id = id.trim().replaceAll("[^\\p{L}\\p{N}_-]+", "_");
        // Duration ends up between 1 and 36,000 ticks; 0 or a negative value becomes 1.
        durationTicks = Math.max(1, Math.min(durationTicks, 20 * 60 * 30));
        // Non-finite fog values are reset to their defaults before the range step on the following
        // lines, so NaN or infinity never reaches it.
        if (!Float.isFinite(fogAmount)) fogAmount = 0.55f;
        if (!Float.isFinite(fogVisibility)) fogVisibility = 32f;
        fogAmount = class_3532.method_15363(fogAmount, 0f, 1f);
        fogVisibility = class_3532.method_15363(fogVisibility, 4f, 256f);
        fogFadeInTicks = Math.max(0, Math.min(fogFadeInTicks, 30 * 20));
        fogFadeOutTicks = Math.max(0, Math.min(fogFadeOutTicks, 30 * 20));
        if (camera == null) camera = new ArrayList<>();
        if (events == null) events = new ArrayList<>();
        // Null entries are dropped before the per-item normalize calls, which would otherwise be
        // invoked on null.
        camera.removeIf(k -> k == null);
        events.removeIf(e -> e == null);
        camera.forEach(CameraKey::normalize);
        events.forEach(Event::normalize);
        // The key count is checked after nulls are removed, so only real keys count toward the
        // 40,000 limit.
        if (camera.size() > 40_000) throw new IllegalArgumentException("Слишком много ключей камеры");
        // Keys are ordered by at(), meaning tick plus fraction; List.sort is stable, so keys with
        // equal times keep their list order.
        camera.sort(Comparator.comparingDouble(CameraKey::at));
        // Events with the same tick likewise keep their list order.
        events.sort(Comparator.comparingInt(e -> e.tick));
        return this;
    }

    /**
     * Normalizes and re-sorts the whole scene on every call; callers sampling many ticks can
     * normalize once and use samplePrepared instead.
     */
    public CameraSample sample(double tick) {
        normalize();
        return samplePrepared(tick);
    }

    /** Assumes the scene has already been normalized. */
    public CameraSample samplePrepared(double tick) {
        // With no keys there is nothing to blend, so a fixed sample at class_243.field_1353 with
        // zero yaw and pitch and fov 70 is returned.
        if (camera.isEmpty()) return new CameraSample(class_243.field_1353, 0, 0, 70);
        // A single key, or a tick at or before the first key, holds the first key. A tick at or
        // past the last key holds the last. The search below therefore only runs when tick lies
        // strictly inside the key range.
        if (camera.size() == 1 || tick <= camera.getFirst().at()) return camera.getFirst().sample();
        CameraKey last = camera.get(camera.size() - 1);
        if (tick >= last.at()) return last.sample();
        // binary search for the last key at or before tick
        int low = 0, high = camera.size() - 1;
        // Invariant: camera[low].at() <= tick < camera[high].at(). Example with keys at 0, 10, 20
        // and tick 15: low 0, high 2; mid 1 has at 10 <= 15, so low becomes 1. The loop then stops
        // with i = 1, a = key 10, b = key 20.
        while (low + 1 < high) {
            int mid = (low + high) >>> 1;
            if (camera.get(mid).at() <= tick) low = mid;
            else high = mid;
        }
        int i = low;
        CameraKey a = camera.get(i), b = camera.get(Math.min(i + 1, camera.size() - 1));
        // Spline neighbours are clamped to the list ends, so on the first or last segment the end
        // key doubles as its own control point.
        CameraKey prev = camera.get(Math.max(0, i - 1)), next = camera.get(Math.min(camera.size() - 1, i + 2));
        // The lower bound on span avoids dividing by zero when two keys share the same time.
        double span = Math.max(0.00001, b.at() - a.at());
        // raw is the fraction of the way from a to b; for the example above (15 - 10) / 10 = 0.5.
        double raw = class_3532.method_15350((tick - a.at()) / span, 0.0, 1.0);
        // The ease curve of the earlier key a shapes the whole segment to b, and the eased t
        // drives position, angles, fov and bob alike.
        double t = ease(raw, a.ease); class_243 pos;
        // Only a's interpolation mode is read here; b's mode applies to the segment that starts at
        // b.
        if (a.interpolation == Interpolation.CATMULL)
            pos = catmull(prev.pos(), a.pos(), b.pos(), next.pos(), t);
        else pos = lerp(a.pos(), b.pos(), t);
        // Yaw goes through lerpAngle while pitch and fov are blended directly with the same eased
        // t.
        float yaw = lerpAngle(a.yaw, b.yaw, (float) t), pitch = (float) class_3532.method_16436(t, a.pitch, b.pitch), fov = (float) class_3532.method_16436(t, a.fov, b.fov);
        return new CameraSample(pos, yaw, pitch, fov, (float) class_3532.method_16436(t, a.bobX, b.bobX), (float) class_3532.method_16436(t, a.bobY, b.bobY), (float) class_3532.method_16436(t, a.bobPitch, b.bobPitch), (float) class_3532.method_16436(t, a.bobRoll, b.bobRoll));
    }

    /**
     * Maps a fraction to an eased fraction, treating a null curve as SMOOTH; every curve gives 0
     * at 0 and 1 at 1. At 0.5: LINEAR 0.5, IN 0.125, OUT 0.875, SMOOTH 0.5, IN_OUT 0.5.
     */
    private static double ease(double t, Ease ease) {
        return switch (ease == null ? Ease.SMOOTH : ease) {
            case LINEAR -> t;
            case IN -> t * t * t;
            case OUT -> 1.0 - Math.pow(1.0 - t, 3.0);
            case SMOOTH -> t * t * (3.0 - 2.0 * t);
            case IN_OUT -> t < 0.5 ? 4.0 * t * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 3.0) / 2.0;
        };
    }

    private static class_243 lerp(class_243 a, class_243 b, double t) {
        return new class_243(class_3532.method_16436(t, a.field_1352, b.field_1352),
                class_3532.method_16436(t, a.field_1351, b.field_1351),
                class_3532.method_16436(t, a.field_1350, b.field_1350));
    }

    /**
     * Uses the uniform Catmull-Rom cubic between p1 and p2, with p0 and p3 as controls. At t = 0
     * the terms reduce to p1 and at t = 1 to p2, so the path passes through every key.
     */
    private static class_243 catmull(class_243 p0, class_243 p1, class_243 p2, class_243 p3, double t) {
        double t2 = t * t, t3 = t2 * t;
        return new class_243(
                0.5 * (2 * p1.field_1352 + (-p0.field_1352 + p2.field_1352) * t
                        + (2 * p0.field_1352 - 5 * p1.field_1352 + 4 * p2.field_1352 - p3.field_1352) * t2
                        + (-p0.field_1352 + 3 * p1.field_1352 - 3 * p2.field_1352 + p3.field_1352) * t3),
                0.5 * (2 * p1.field_1351 + (-p0.field_1351 + p2.field_1351) * t
                        + (2 * p0.field_1351 - 5 * p1.field_1351 + 4 * p2.field_1351 - p3.field_1351) * t2
                        + (-p0.field_1351 + 3 * p1.field_1351 - 3 * p2.field_1351 + p3.field_1351) * t3),
                0.5 * (2 * p1.field_1350 + (-p0.field_1350 + p2.field_1350) * t
                        + (2 * p0.field_1350 - 5 * p1.field_1350 + 4 * p2.field_1350 - p3.field_1350) * t2
                        + (-p0.field_1350 + 3 * p1.field_1350 - 3 * p2.field_1350 + p3.field_1350) * t3));
    }

    private static float lerpAngle(float a, float b, float t) {
        return a + class_3532.method_15393(b - a) * t;
    }

    public enum Interpolation {LINEAR, CATMULL}

    public enum Ease {LINEAR, IN, OUT, SMOOTH, IN_OUT}

    public enum EventType {
        MESSAGE, DIALOGUE, RADIO, COMMAND,
        EASY_NPC_POSE, EASY_NPC_ANIMATION, EASY_NPC_STOP_ANIMATION,
        ACTOR_WALK, ACTOR_RUN, ACTOR_STOP, ACTOR_WAIT, ACTOR_FACE_POINT, ACTOR_LOOK_PLAYER
    }

    /**
     * One camera keyframe; its time is tick plus subTick, and its ease and interpolation govern
     * the segment that starts at it.
     */
    public static final class CameraKey {
        public int tick;
        public double subTick;    // fractional part of the key time
        public float bobX, bobY, bobPitch, bobRoll; // camera shake offsets
        public double x, y, z;
        public float yaw, pitch;
        public float fov = 70f;
        public Interpolation interpolation = Interpolation.CATMULL;
        public Ease ease = Ease.SMOOTH;
        public CameraKey() {
        }

        public double at() { return tick + subTick; }

        public CameraKey(int tick, class_243 pos, float yaw, float pitch, float fov) {
            this.tick = tick; x = pos.field_1352; y = pos.field_1351; z = pos.field_1350; this.yaw = yaw; this.pitch = pitch; this.fov = fov;
        }

        void normalize() {
            tick = Math.max(0, tick);
            // subTick stays below 1 so at() remains under tick + 1 and a fraction cannot reorder
            // keys across whole ticks; NaN or infinity becomes 0.
            subTick = Double.isFinite(subTick) ? class_3532.method_15350(subTick, 0, 0.999999) : 0;
            // Non-finite bob offsets and coordinates are rejected, unlike yaw, pitch and fov,
            // which are repaired below.
            for (float f : new float[]{bobX, bobY, bobPitch, bobRoll})
                if (!Float.isFinite(f)) throw new IllegalArgumentException("Неверное покачивание камеры");
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
                throw new IllegalArgumentException("Camera coordinates must be finite");
            if (!Float.isFinite(yaw)) yaw = 0;
            if (!Float.isFinite(pitch)) pitch = 0;
            pitch = class_3532.method_15363(pitch, -90f, 90f);
            // Non-finite fov becomes 70; a finite fov is bounded to 20..120, just as pitch is
            // bounded to -90..90.
            fov = Float.isFinite(fov) ? class_3532.method_15363(fov, 20f, 120f) : 70f;
            if (interpolation == null) interpolation = Interpolation.CATMULL;
            if (ease == null) ease = Ease.SMOOTH;
        }

        class_243 pos() { return new class_243(x, y, z); }

        CameraSample sample() {
            return new CameraSample(pos(), yaw, pitch, fov, bobX, bobY, bobPitch, bobRoll);
        }
    }

    public static final class Event {
        public int tick;
        public EventType type = EventType.MESSAGE;
        public String value = "";
        public String target = "";
        public String extra = "";
        public int amount = 0;
        public boolean loop = false;
        public boolean autoClose = false;
        public int durationTicks = 60;
        public double x, y, z;
        public float speed = 1f;
        public Event() {
        }

        public Event(int tick, EventType type, String value, String target, String extra) {
            this.tick = tick;
            this.type = type;
            this.value = value;
            this.target = target;
            this.extra = extra;
        }

        void normalize() {
            tick = Math.max(0, tick);
            if (type == null) type = EventType.MESSAGE;
            if (value == null) value = "";
            if (target == null) target = "";
            if (extra == null) extra = "";
            amount = Math.max(0, amount);
            // Auto-closing dialogue needs a positive duration: 0 or below becomes 60, and anything
            // above 12,000 is cut to 12,000, e.g. -5 gives 60. Other events only lose negative
            // durations.
            if (type == EventType.DIALOGUE && autoClose)
                durationTicks = Math.max(1, Math.min(durationTicks <= 0 ? 60 : durationTicks, 200 * 60));
            else if (durationTicks < 0) durationTicks = 0;
            // Every ACTOR_ type requires a parseable UUID in target, a finite point within the
            // coordinate bounds and a speed in 0.1..2, whether or not that type reads the point or
            // speed. Only these types have amount capped at 12,000.
            if (type.name().startsWith("ACTOR_")) {
                if (target.isBlank()) throw new IllegalArgumentException("Укажи UUID актёра");
                try {
                    UUID.fromString(target);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Неверный UUID актёра");
                }
                if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z) || Math.abs(x) > 2.99999E07 || Math.abs(z) > 2.99999E07 || Math.abs(y) > 2_000_000)
                    throw new IllegalArgumentException("Неверная точка актёра");
                if (!Float.isFinite(speed) || speed < .1 || speed > 2f)
                    throw new IllegalArgumentException("Скорость: 0.1–2");
                amount = Math.min(amount, 200 * 60);
            }
        }

        /**
         * Builds short display text from the lowercase type name, then a colon and the trimmed
         * value cut to 24 characters plus an ellipsis, e.g. "dialogue: Hello". A blank value
         * leaves only the type name.
         */
        public String label() {
            String shortValue = value == null ? "" : value.trim();
            if (shortValue.length() > 24) shortValue = shortValue.substring(0, 24) + "…";
            return type.name().toLowerCase(Locale.ROOT) + (shortValue.isBlank() ? "" : ": " + shortValue);
        }
    }

    public enum LookTarget {POINT, PLAYER, ENTITY}

    public static final class LookAt {
        public boolean enabled = false;
        public LookTarget type = LookTarget.POINT;
        public String target = ""; // entity UUID when type is ENTITY
        public double x, y, z;
        public double offsetX, offsetY, offsetZ;
        public float strength = 1f;
        public float smoothing = .20f; // seconds, 0..5
        /**
         * Validates even when disabled: all six coordinates must be finite with magnitude at most
         * 2.99999E07, strength within 0..1 and smoothing within 0..5, or it throws. The UUID is
         * checked only for an enabled ENTITY target.
         */
        public void normalize() {
            if (type == null) type = LookTarget.POINT;
            if (target == null) target = "";
            for (double v : new double[]{x, y, z, offsetX, offsetY, offsetZ})
                if (!Double.isFinite(v) || Math.abs(v) > 2.99999E07)
                    throw new IllegalArgumentException("Неверная цель LookAt");
            if (!Float.isFinite(strength) || strength < 0 || strength > 1 || !Float.isFinite(smoothing) || smoothing < 0 || smoothing > 5)
                throw new IllegalArgumentException("LookAt: сила 0–1, плавность 0–5 сек");
            if (enabled && type == LookTarget.ENTITY) {
                try { UUID.fromString(target); } catch (Exception e) { throw new IllegalArgumentException("LookAt: нужен UUID цели"); }
            }
        }
    }

    public record CameraSample(class_243 pos, float yaw, float pitch, float fov,
                               float bobX, float bobY, float bobPitch, float bobRoll) {
        /**
         * Builds a sample without shake, with all four bob values 0.
         */
        public CameraSample(class_243 pos, float yaw, float pitch, float fov) {
            this(pos, yaw, pitch, fov, 0, 0, 0, 0);
        }
    }
}
