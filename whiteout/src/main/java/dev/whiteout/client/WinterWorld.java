/*
 * Holds client-side winter world effects: a queue of footprints capped at 160, an optional dark
 * standing figure, and the drawing of both plus the eyes whose position HorrorEffects supplies.
 * tick runs once per client tick. It expires the figure or removes it when looked at, fades and
 * prunes prints, and stamps a new print after the player has moved far enough onto one of three
 * ground block types. silhouette, eyesPosition and strangerTracks try random ground spots ahead of
 * the player's view: silhouette sets the figure for 40 ticks, strangerTracks appends a trail to
 * the same queue, and eyesPosition only returns a point. render draws everything relative to the
 * camera, and reset clears the state.
 */
package dev.whiteout.client;

import java.util.ArrayDeque;
import java.util.ArrayList;

import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_761;
import net.minecraft.class_7833;

public final class WinterWorld {
    /**
     * life starts at 1 and is lowered by tick; render fades a print only once life drops below
     * 1/3.
     */
    private static class Foot {
        double x, y, z; float yaw; float life = 1;
        Foot(double x, double y, double z, float yaw) { this.x = x; this.y = y; this.z = z; this.yaw = yaw; }
    }

    /**
     * Oldest print first; tick and strangerTracks append and drop from the front beyond 160.
     */
    private static final ArrayDeque<Foot> feet = new ArrayDeque<>();
    /**
     * Position of the last stamp check; null after reset until the next tick records one.
     */
    private static class_243 last;

    private static class_243 figure;
    /**
     * Flips on each stamp so prints alternate between the two sides.
     */
    private static boolean left;
    private static int figureTicks;

    public static void reset() { feet.clear(); figure = null; last = null; figureTicks = 0; }

    public static void tick(class_310 c) {
        // silhouette sets 40 ticks; the figure is cleared on the first tick that finds the count
        // already at zero.
        if (figureTicks > 0) figureTicks--; else figure = null;
        // The figure vanishes once it is looked at directly with an unobstructed view.
        if (figure != null && WhiteoutClient.beam()) {
            class_243 target = figure.method_1031(0, 1.3, 0);
            class_243 delta = target.method_1020(c.field_1724.method_33571());
            // Removal needs all of: the target within 32 blocks (squared length against 32*32),
            // the view direction within about 10 degrees (dot product > 0.985), and a ray from the
            // eye that returns field_1333. All of this applies only while WhiteoutClient.beam() is
            // true.
            if (delta.method_1027() < 32 * 32 && c.field_1724.method_5828(1).method_1026(delta.method_1029()) > 0.985
                    && c.field_1687.method_17742(new class_3959(c.field_1724.method_33571(), target, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, c.field_1724)).method_17783() == class_239.class_240.field_1333) {
                figure = null; figureTicks = 0;
            }
        }
        // Fade per tick depends on WeatherState: 0.008 (about 125 ticks) when storm > 0.3, 0.0014
        // (about 715) when snow > 0.1, and otherwise 0.0003 (about 3334).
        for (Foot f : feet) f.life -= WeatherState.storm > 0.3 ? 0.008f : WeatherState.snow > 0.1 ? 0.0014f : 0.0003f;
        feet.removeIf(f -> f.life <= 0 || c.field_1724.method_5649(f.x, f.y, f.z) > 96 * 96);

        class_243 p = c.field_1724.method_19538();
        // The first tick after reset only records the position.
        if (last == null) { last = p; return; }
        if (p.method_1025(last) <= 0.5) return;
        last = p;
        // No print unless method_24828 is true, method_7325 is false and the field_7479 flag is
        // clear.
        if (!c.field_1724.method_24828() || c.field_1724.method_7325() || c.field_1724.method_31549().field_7479) return;
        // Samples at the feet nudged up 0.02; if that block is not field_10477, it checks the
        // block below. Only the three listed types get prints.
        class_2338 b = class_2338.method_49637(p.field_1352, p.field_1351 + 0.02, p.field_1350);
        class_2680 state = c.field_1687.method_8320(b);
        if (!state.method_27852(class_2246.field_10477)) { b = b.method_10074(); state = c.field_1687.method_8320(b); }
        if (!state.method_27852(class_2246.field_10477) && !state.method_27852(class_2246.field_10491)
                && !state.method_27852(class_2246.field_27879)) return;
        class_265 shape = state.method_26218(c.field_1687, b);
        // An empty shape is treated as a full block. The 0.006 lift keeps the flat print from
        // sitting exactly on the surface.
        double y = b.method_10264() + (shape.method_1110() ? 1 : shape.method_1105(class_2350.class_2351.field_11052)) + 0.006;
        double angle = Math.toRadians(c.field_1724.method_36454());
        // (cos, sin) of the yaw is perpendicular to the facing direction (-sin, cos), so ±0.14
        // steps the print sideways.
        double side = (left = !left) ? 0.14 : -0.14;
        // Spawns 5 particles when method_5624 is true and 3 otherwise, each jittered within ±0.175
        // of the player.
        for (int i = 0; i < (c.field_1724.method_5624() ? 5 : 3); i++)
            c.field_1687.method_8406(class_2398.field_28013, p.field_1352 + (c.field_1687.field_9229.method_43058() - 0.5) * 0.35,
                    y + 0.04, p.field_1350 + (c.field_1687.field_9229.method_43058() - 0.5) * 0.35,
                    (c.field_1687.field_9229.method_43058() - 0.5) * 0.025, 0.025 + c.field_1687.field_9229.method_43058() * 0.025, (c.field_1687.field_9229.method_43058() - 0.5) * 0.025);
        feet.add(new Foot(p.field_1352 + Math.cos(angle) * side, y, p.field_1350 + Math.sin(angle) * side, c.field_1724.method_36454()));
        while (feet.size() > 160) feet.removeFirst();
    }

    public static boolean silhouette(class_310 c) {
        class_5819 random = c.field_1687.field_9229;
        // Up to 16 tries at yaw ±10–24 degrees, at a distance of clamp(viewDistance×0.45, 3, 9)
        // scaled by 0.8–1.0. Each try scans 10 blocks down from 4 above the player for a non-air
        // block with two air blocks above.
        for (int attempt = 0; attempt < 16; attempt++) {
            double a = Math.toRadians(c.field_1724.method_36454() + (random.method_43056() ? 1 : -1) * (10 + random.method_43048(15)));
            double d = Math.max(3, Math.min(9, WhiteoutClient.viewDistance * 0.45)) * (0.8 + random.method_43058() * 0.2);
            double x = c.field_1724.method_23317() - Math.sin(a) * d, z = c.field_1724.method_23321() + Math.cos(a) * d;
            class_2338 b = class_2338.method_49637(x, c.field_1724.method_23318() + 4, z);
            for (int k = 0; k < 10; k++, b = b.method_10074())
                if (!c.field_1687.method_8320(b).method_26215() && c.field_1687.method_8320(b.method_10084()).method_26215()
                        && c.field_1687.method_8320(b.method_10086(2)).method_26215() && (c.field_1687.method_8320(b).method_26212(c.field_1687, b)
                        || c.field_1687.method_8320(b).method_27852(class_2246.field_10477))) {
                    class_265 shape = c.field_1687.method_8320(b).method_26218(c.field_1687, b);
                    // An empty shape only skips to the next lower block, not to the next try.
                    if (shape.method_1110()) continue;
                    class_243 v = new class_243(x, b.method_10264() + shape.method_1105(class_2350.class_2351.field_11052), z);
                    class_3965 hit = c.field_1687.method_17742(new class_3959(c.field_1724.method_33571(), v.method_1031(0, 1.4, 0),
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, c.field_1724));
                    // The spot counts only if a ray from the eye to 1.4 above the spot returns
                    // field_1333; the figure then lasts 40 ticks.
                    if (hit.method_17783() == class_239.class_240.field_1333) { figure = v; figureTicks = 40; return true; }
                }
        }
        return false;
    }

    public static class_243 eyesPosition(class_310 c) {
        for (int attempt = 0; attempt < 16; attempt++) {
            // Same search with a wider offset of 18–33 degrees and a distance of
            // clamp(viewDistance×0.65, 3.5, 12). It scans from 3 above to 4 below the player and
            // leaves all state untouched.
            double a = Math.toRadians(c.field_1724.method_36454() + (c.field_1687.field_9229.method_43056() ? 1 : -1) * (18 + c.field_1687.field_9229.method_43048(16)));
            double d = Math.max(3.5, Math.min(12, WhiteoutClient.viewDistance * 0.65)) * (0.8 + c.field_1687.field_9229.method_43058() * 0.2);
            double x = c.field_1724.method_23317() - Math.sin(a) * d, z = c.field_1724.method_23321() + Math.cos(a) * d;
            for (int j = 3; j >= -4; j--) {
                class_2338 b = class_2338.method_49637(x, c.field_1724.method_23318() + j, z);
                class_2680 state = c.field_1687.method_8320(b);
                if (state.method_26215() || !c.field_1687.method_8320(b.method_10084()).method_26215() || !c.field_1687.method_8320(b.method_10086(2)).method_26215()) continue;
                class_265 shape = state.method_26218(c.field_1687, b);
                if (shape.method_1110()) continue;
                class_243 v = new class_243(x, b.method_10264() + shape.method_1105(class_2350.class_2351.field_11052) + 1.45, z);
                // Returns a point 1.45 above the surface only if HorrorEffects accepts it; null
                // means all 16 tries failed.
                if (HorrorEffects.eyeVisible(c, v)) return v;
            }
        }
        return null;
    }

    public static boolean strangerTracks(class_310 c) {
        // One heading within ±25 degrees of the player's yaw, sampled at 16 steps from 3 to 12
        // blocks out, 0.6 apart.
        double a = Math.toRadians(c.field_1724.method_36454() + c.field_1687.field_9229.method_39332(-25, 25));
        int added = 0;
        ArrayList<Foot> trail = new ArrayList<>();
        boolean doubled = c.field_1687.field_9229.method_43056();
        for (int k = 0; k < 16; k++) {
            double d = 3 + k * 0.6;
            double x = c.field_1724.method_23317() - Math.sin(a) * d, z = c.field_1724.method_23321() + Math.cos(a) * d;
            for (int j = 3; j >= -4; j--) {
                class_2338 b = class_2338.method_49637(x, c.field_1724.method_23318() + j, z);
                class_2680 state = c.field_1687.method_8320(b);
                // The first of the three types found scanning down ends the scan. A print is added
                // only if air is above it.
                if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491) || state.method_27852(class_2246.field_27879)) {
                    if (c.field_1687.method_8320(b.method_10084()).method_26215()) {
                        class_265 shape = state.method_26218(c.field_1687, b);
                        double y = b.method_10264() + (shape.method_1110() ? 1 : shape.method_1105(class_2350.class_2351.field_11052)) + 0.01;
                        double side = k % 2 == 0 ? 0.15 : -0.15;
                        trail.add(new Foot(x + Math.cos(a) * side, y, z + Math.sin(a) * side, (float) Math.toDegrees(a)));
                        added++;
                        // The doubled variant adds a reversed print offset to 0.45 or 0.75 on the
                        // other side.
                        if (doubled) trail.add(new Foot(x + Math.cos(a) * (0.6 - side), y, z + Math.sin(a) * (0.6 - side), (float) Math.toDegrees(a) + 180));
                    }
                    break;
                }
            }
        }
        // added counts steps, not doubled prints, so at least 4 steps must find ground; otherwise
        // the queue is left untouched.
        if (added < 4) return false;
        feet.addAll(trail);
        while (feet.size() > 160) feet.removeFirst();
        return true;
    }

    public static void render(class_4587 m, class_4184 camera, class_4597 consumers) {
        if (m == null || consumers == null) return;
        class_243 cam = camera.method_19326();
        // Translating by minus the camera position lets prints use world coordinates; this push is
        // popped at the very end.
        m.method_22903(); m.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4588 vertices = consumers.getBuffer(class_1921.method_49047());
        for (Foot f : feet) {
            m.method_22903(); m.method_22904(f.x, f.y, f.z); m.method_22907(class_7833.field_40716.rotationDegrees(180 - f.yaw));
            // Alpha stays at 0.36 until life falls to 1/3, then fades linearly; life 0.1 gives
            // 0.108. Each print is three 0.001-tall boxes rotated by 180 minus its yaw.
            float a = 0.36F * Math.min(1, f.life * 3);
            class_761.method_3258(m, vertices, -0.075, 0, -0.12, 0.075, 0.001, 0.05, 0.24F, 0.30F, 0.34F, a);
            class_761.method_3258(m, vertices, -0.052, 0, -0.16, 0.052, 0.001, -0.12, 0.24F, 0.30F, 0.34F, a);
            class_761.method_3258(m, vertices, -0.057, 0, 0.08, 0.057, 0.001, 0.17, 0.24F, 0.30F, 0.34F, a);
            m.method_22909();
        }
        if (figure != null) {
            m.method_22903(); m.method_22904(figure.field_1352, figure.field_1351, figure.field_1350);
            // Six boxes make the figure: torso, head, two legs and two arms, all near-black at
            // 0.95 alpha.
            class_761.method_3258(m, vertices, -0.22, 0.70, -0.14, 0.22, 1.60, 0.14, 0.025F, 0.029F, 0.032F, 0.95F);
            class_761.method_3258(m, vertices, -0.17, 1.60, -0.16, 0.17, 1.96, 0.16, 0.020F, 0.025F, 0.027F, 0.95F);
            class_761.method_3258(m, vertices, -0.22, 0.00, -0.12, -0.04, 0.80, 0.12, 0.020F, 0.025F, 0.027F, 0.95F);
            class_761.method_3258(m, vertices, 0.04, 0.00, -0.12, 0.22, 0.80, 0.12, 0.020F, 0.025F, 0.027F, 0.95F);
            class_761.method_3258(m, vertices, -0.34, 0.65, -0.10, -0.22, 1.50, 0.10, 0.020F, 0.025F, 0.027F, 0.95F);
            class_761.method_3258(m, vertices, 0.22, 0.65, -0.10, 0.34, 1.50, 0.10, 0.020F, 0.025F, 0.027F, 0.95F);
            m.method_22909();
        }
        class_243 eyes = HorrorEffects.eyes();
        if (eyes != null && HorrorEffects.eyeVisible(class_310.method_1551(), eyes)) {
            // Rotating by the camera's rotation keeps the pair facing the viewer. Each eye at
            // ±0.13 is three layered boxes, each alpha scaled by eyesAlpha.
            m.method_22903(); m.method_22904(eyes.field_1352, eyes.field_1351, eyes.field_1350); m.method_22907(camera.method_23767());
            float a = HorrorEffects.eyesAlpha();
            for (double side : new double[]{-0.13, 0.13}) {
                class_761.method_3258(m, vertices, side - 0.068, -0.02, -0.006, side + 0.068, 0.02, 0.006, 0.78F, 0.79F, 0.59F, 0.90F * a);
                class_761.method_3258(m, vertices, side - 0.047, -0.029, -0.005, side + 0.047, 0.029, 0.005, 0.72F, 0.74F, 0.54F, 0.60F * a);
                class_761.method_3258(m, vertices, side - 0.010, -0.017, 0.007, side + 0.010, 0.019, 0.010, 0.05F, 0.06F, 0.04F, a);
            }
            m.method_22909();
        }
        m.method_22909();
    }
}
