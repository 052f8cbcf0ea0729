/*
 * Tracks the local player's cold and stamina on the client and draws a frost vignette and a
 * stamina bar from them. tick reads the weather zone at the player from WeatherState to get
 * exposure, and every 10 ticks it rescans nearby heat sources into heat. It feeds both, together
 * with the sprint state, into the shared static meter, then cancels sprinting when blockSprint
 * refuses it and schedules breath sounds and particles. render and hearing read the same meter,
 * and reset clears it along with the counters.
 */
package dev.whiteout.client;

import dev.whiteout.CampfireFuel;
import dev.whiteout.SurvivalMeter;
import dev.whiteout.campfire.CampfireContent;
import dev.whiteout.campfire.FieldCampfireBlock;
import dev.whiteout.campfire.FieldCampfireEntity;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3922;
import net.minecraft.class_3959;

public final class SurvivalState {
    public static final SurvivalMeter meter = new SurvivalMeter();
    private static int clock, breath;
    private static float heat;

    public static void reset() { meter.reset(); breath = clock = 0; heat = 0; }
    /**
     * True only when both client fields are present, stamina is enabled in the snapshot, and the
     * meter refuses sprinting.
     */
    public static boolean blockSprint() { var c = class_310.method_1551(); return c.field_1687 != null && c.method_1562() != null && Bridge.snapshot.staminaEnabled && !meter.canSprint(); }
    /**
     * Scales from 1 with no cold down to 0.45 at full cold.
     */
    public static float hearing() { return 1f - .55f * meter.cold; }

    public static void tick(class_310 c) {
        // The second player check counts only when creativeSurvivalTest is off.
        var p = c.field_1724; boolean immune = p.method_7325() || p.method_68878() && !Bridge.snapshot.creativeSurvivalTest || !p.method_5805();
        var worldId = c.field_1687.method_27983().method_29177().toString();
        var outside = WeatherState.weatherAt(p.method_23317(), p.method_23318(), p.method_23321(), worldId);
        // Example: cold 0.5, weight 1, blizzard (×1.4) and shelter 0.5 give 0.5 × 1.4 × 0.5 =
        // 0.35.
        float exposure = outside == null ? 0 : outside.cold * outside.weight(p.method_23317(), p.method_23318(), p.method_23321(), worldId) * (outside.blizzard ? 1.4f : 1f) * (1 - WeatherState.shelter);
        // Heat is recomputed from zero every 10th tick and held between scans, so a source that
        // vanishes stops counting at the next scan.
        if (++clock % 10 == 0) {
            heat = 0; var center = p.method_24515();
            // Scans a 9×5×9 box around the player.
            for (var b : class_2338.method_10097(center.method_10069(-4, -2, -4), center.method_10069(4, 2, 4))) {
                var state = c.field_1687.method_8320(b);
                boolean portable = state.method_27852(CampfireContent.FIRE);
                // Skips every block that is neither the portable fire nor one of the listed heat
                // blocks.
                if (!portable && !(state.method_26204() instanceof class_3922 && state.method_11654(class_2741.field_12548)) && !state.method_27852(class_2246.field_10036) && !state.method_27852(class_2246.field_22089) && !state.method_27852(class_2246.field_10164)) continue;
                float strength = 1;
                if (portable) {
                    if (!(c.field_1687.method_8321(b) instanceof FieldCampfireEntity fire)) continue;
                    // Portable fire warmth depends on its lit and embers states, the distance to
                    // the block's center and the entity's own exposure.
                    strength = CampfireFuel.warmth(state.method_11654(FieldCampfireBlock.LIT), state.method_11654(FieldCampfireBlock.EMBERS), (float)p.method_73189().method_1022(class_243.method_24955(b)), fire.exposure);
                } else if (Math.abs(b.method_10263() - center.method_10263()) > 3 || Math.abs(b.method_10260() - center.method_10260()) > 3) continue;
                // A source that cannot raise the current best is skipped before the costly ray
                // test.
                if (strength <= heat) continue;
                var d = c.field_1687.method_17742(new class_3959(p.method_33571(), class_243.method_24953(b), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
                // Counts only with line of sight, meaning the ray hits nothing or hits the source
                // block itself.
                if (d.method_17783() == class_239.class_240.field_1333 || d.method_17777().equals(b)) heat = Math.max(heat, strength);
            }
        }
        boolean moving = p.method_18798().method_37268() > .002;
        // Warmth is the larger of 0.55 × shelter and heat. Sprint drain applies only while the
        // squared velocity exceeds 0.002.
        meter.tick(exposure, Math.max(WeatherState.shelter * .55f, heat), p.method_5624() && moving && !p.method_31549().field_7479, Bridge.snapshot.staminaEnabled, immune);
        if (blockSprint()) p.method_5728(false);
        if (immune) return;
        // Example: with stamina at 30% of capacity the next breath comes after 45 ticks, otherwise
        // after 80.
        if (--breath <= 0 && (meter.cold > .15 || meter.stamina < meter.capacity() * .4 || exposure > .05)) {
            breath = meter.stamina < meter.capacity() * .4 ? 45 : 80;
            // The sound is skipped when exposure alone triggered the breath. Its volume runs from
            // 0.12 to 0.37 with cold.
            if (!HorrorEffects.foreignBreathActive() && (meter.cold > .15 || meter.stamina < meter.capacity() * .4)) {
                ZoneAudio.local("breath", class_3419.field_15248, .12f + meter.cold * .25f);
            }
            if (c.field_1690.method_31044().method_31034() && WhiteoutClient.beam()) {
                // The puffs start 0.45 ahead of the eyes and 0.15 below them and drift along the
                // look direction.
                var dir = p.method_5828(1); var v = p.method_33571().method_1019(dir.method_1021(.45)).method_1031(0, -.15, 0);
                for (int i = 0; i < 3; i++) c.field_1687.method_8406(class_2398.field_11204, v.field_1352, v.field_1351, v.field_1350, dir.field_1352 * .015, .008, dir.field_1350 * .015);
            }
        }
    }
    public static float warmth() { return heat; }

    public static void render(class_332 g) {
        var c = class_310.method_1551();
        if (c.field_1724 == null || c.field_1690.field_1842 || c.field_1724.method_7325()) return;
        int w = g.method_51421(), h = g.method_51443(); float cold = meter.cold;
        // Example: cold 0.5 draws 14 rings, and the outermost has alpha 35 × 0.5 = 17, fading
        // inward.
        if (cold > .01 && c.field_1690.method_31044().method_31034()) for (int i = 0; i < (int)(28f * cold); i++) {
            int a = (int)(35f * cold * (1 - i / 28f)); int color = (a << 24) | 0x91bad0;
            g.method_25294(i, i, w - i, i + 1, color); g.method_25294(i, h - i - 1, w - i, h - i, color);
            g.method_25294(i, i, i + 1, h - i, color); g.method_25294(w - i - 1, i, w - i, h - i, color);
        }
        // && binds before ||, so cold alone shows the bar even when stamina is disabled.
        if (Bridge.snapshot.staminaEnabled && meter.stamina < meter.capacity() - .5 || cold > .01) {
            int x = w / 2 - 45, y = h - 65; g.method_25294(x, y, x + 90, y + 5, 0xAA111D25);
            // Capacity and stamina are both scaled against 100 across the 90-pixel width.
            g.method_25294(x, y, x + (int)(90f * meter.capacity() / 100f), y + 5, 0xFF364954);
            g.method_25294(x, y, x + (int)(90f * meter.stamina / 100f), y + 5, meter.exhausted ? 0xFFC98170 : 0xFF9AC3CE);
            String text = cold > .01 ? "Холод " + Math.round(cold * 100) + "%" : "Выносливость";
            // The exhaustion label replaces the cold and stamina labels.
            if (meter.exhausted) text = "Переведи дыхание";
            g.method_25300(c.field_1772, UiLanguage.tr(text), w / 2, y - 11, 0xFFBBD4DF);
        }
    }
}
