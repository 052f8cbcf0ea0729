/*
 * Tracks and draws frost that builds on the screen edges in falling snow. tick recomputes open-sky
 * exposure each call from WeatherState, grows or thaws the bare-face value, and passes the same
 * exposure and storm severity to the LensFrost state. render reads that shared static state and
 * draws either the goggle rim or the bare-face border, then the charge readout and a wipe hint.
 * reset zeroes both the bare-face value and the lens state.
 */
package dev.whiteout.client;

import dev.whiteout.LensFrost;
import dev.whiteout.Whiteout;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Client-side icing of the goggle lenses and of the bare face, driven by falling snow, open sky
 * and shelter.
 */
public final class FrostOverlay {
    private static float bare;
    private static final LensFrost lens = new LensFrost();

    public static void reset() {
        bare = 0f;
        lens.reset();
    }

    /** Wipes the lenses clean when goggles are worn. */
    public static void wipe() {
        // Only the lens state can be wiped; bare-face frost has no wipe path and only thaws in
        // tick.
        if (WhiteoutClient.goggles()) lens.wipe();
    }

    public static void tick(class_310 client) {
        boolean sky = SnowOcclusion.openToSkyIgnoringLeaves(client.field_1687, client.field_1724.method_24515());
        // exposure: falling snow under open sky, reduced by shelter
        float exposure = (sky ? 1f : 0f) * WeatherState.snow * (1f - WeatherState.shelter);
        float severity = Math.max(0f, Math.min(1f, WeatherState.storm));
        // bare-face frost thaws under goggles, otherwise builds with exposure and storm severity
        if (WhiteoutClient.goggles()) bare = Math.max(0f, bare - 0.012f);
        else bare = Math.max(0f, Math.min(1f, bare + exposure * (0.00028f + severity * 0.00038f) - (1f - exposure) * 0.0028f));
        lens.tick(WhiteoutClient.goggles(), exposure, severity, SurvivalState.warmth());
    }

    public static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        // Draws nothing when the player reference is null or when any of the three flag checks
        // holds.
        if (client.field_1724 == null || client.field_1690.field_1842
                || !client.field_1690.method_31044().method_31034() || client.field_1724.method_7325()) return;
        int width = context.method_51421();
        int height = context.method_51443();
        boolean goggles = WhiteoutClient.goggles();
        if (goggles) renderGoggleIce(context, width, height, lens.ice, lens.mist);
        // bare-face frost when no goggles are worn
        else if (bare > 0.012f) renderBareIce(context, width, height, bare);

        if (WhiteoutClient.equipped()) {
            int c = WhiteoutClient.charge();
            // A percentage is shown unless method_7337 is true and the player's id is in the
            // snapshot's infiniteBattery set. Charge maps from 0..1200, so 600 shows 50%, and
            // anything under 120 (10%) switches to the orange colour.
            boolean unlimited = client.field_1724.method_7337() && Bridge.snapshot.infiniteBattery.contains(client.field_1724.method_5845());
            context.method_25303(client.field_1772, "⚡ " + (unlimited ? "∞" : Math.round(c * 100f / 1200f) + "%"),
                    width - 57, height - 20, c < 120 ? 0xFFE8A071 : 0xFFA3B9C4);
        }
        if (goggles && lens.ice > 0.58f && client.field_1755 == null) {
            // wipe hint once the lenses are heavily iced
            context.method_25300(client.field_1772, UiLanguage.tr("Очки обмерзают — протри клавишей ")
                    + WhiteoutClient.wipeName(), width / 2, height - 52, 0xFFBFD5DF);
        }
    }

    /**
     * Bare-face frost: the frost texture is revealed from the screen edges inward as the frost
     * grows, with a faint tinted wash over the whole screen above roughly half coverage.
     */
    private static final class_2960 BARE_FROST = Whiteout.id("textures/gui/bare_frost.png");
    private static final int BARE_FROST_W = 1024;
    private static final int BARE_FROST_H = 576;

    private static void renderBareIce(class_332 c, int w, int h, float bareFrost) {
        // Rescales past the 0.012 render threshold; e.g. bare 0.482 gives amount 0.5, smooth 0.5,
        // and on an 854-wide screen maxBorderX 209 and ringX 104.
        float amount = Math.max(0f, Math.min(1f, (bareFrost - 0.012f) / 0.94f));
        if (amount <= 0f) return;
        float smooth = amount * amount * (3f - 2f * amount);
        int maxBorderX = Math.max(14, (int) (w * 0.245f));
        int maxBorderY = Math.max(10, (int) (h * 0.185f));
        int ringX = Math.max(2, (int) (maxBorderX * smooth));
        int ringY = Math.max(2, (int) (maxBorderY * smooth));
        // The wash starts only past amount 0.48 and reaches alpha 18 at full frost, tinting colour
        // 0x66b9e8.
        if (amount > 0.48f) {
            float wash = Math.min(1f, (amount - 0.48f) / 0.52f);
            wash = wash * wash * (3f - 2f * wash);
            int alpha = Math.round(18f * wash);
            c.method_25294(0, 0, w, h, (alpha << 24) | 0x66_00_00 | (0xb9 << 8) | 0xe8);
        }
        float iceAlpha = 0.36f + amount * 0.36f;
        c.method_51422(0.80f, 0.94f, 1.00f, iceAlpha);
        // The same full-screen texture is drawn four times, each inside a
        // method_44379/method_44380 pair: left and right strips ringX wide, then top and bottom
        // strips ringY tall between them.
        c.method_44379(0, 0, ringX, h);
        c.method_25293(BARE_FROST, 0, 0, w, h, 0f, 0f, BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H);
        c.method_44380();
        c.method_44379(Math.max(0, w - ringX), 0, w, h);
        c.method_25293(BARE_FROST, 0, 0, w, h, 0f, 0f, BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H);
        c.method_44380();
        // On a narrow screen the 14-pixel minimum can exceed half the width, making innerRight
        // equal innerLeft so the top and bottom strips are skipped.
        int innerLeft = Math.min(ringX, w / 2);
        int innerRight = Math.max(innerLeft, w - ringX);
        if (innerRight > innerLeft) {
            c.method_44379(innerLeft, 0, innerRight, ringY);
            c.method_25293(BARE_FROST, 0, 0, w, h, 0f, 0f, BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H);
            c.method_44380();
            c.method_44379(innerLeft, Math.max(0, h - ringY), innerRight, h);
            c.method_25293(BARE_FROST, 0, 0, w, h, 0f, 0f, BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H);
            c.method_44380();
        }
        // Restores the full-white tint set by method_51422 before the frost draws.
        c.method_51422(1f, 1f, 1f, 1f);
    }

    /** Frost rim on the goggle lenses plus fixed crystal specks along the edges. */
    private static void renderGoggleIce(class_332 c, int w, int h, float ice, float mist) {
        if (ice < 0.005f && mist < 0.005f) return;
        // 16 bands of rim, each fainter by a squared falloff; with mist and ice both 1 the
        // outermost band has alpha 77. Top and bottom bands stop at marginX so corners are not
        // covered twice.
        int marginX = Math.max(3, (int) (w * (0.025f + ice * 0.045f)));
        int marginY = Math.max(3, (int) (h * (0.035f + ice * 0.055f)));
        for (int i = 0; i < 16; i++) {
            float t = 1f - i / 16f;
            int alpha = Math.round((mist * 35f + ice * 42f) * t * t);
            if (alpha == 0) continue;
            int rgba = (alpha << 24) | 0xd6dfe0;
            int y0 = marginY * i / 16;
            int y1 = marginY * (i + 1) / 16;
            int x0 = marginX * i / 16;
            int x1 = marginX * (i + 1) / 16;
            c.method_25294(x0, 0, x1, h, rgba);
            c.method_25294(w - x1, 0, w - x0, h, rgba);
            c.method_25294(marginX, y0, w - marginX, y1, rgba);
            c.method_25294(marginX, h - y1, w - marginX, h - y0, rgba);
        }
        for (int i = 0; i < 24; i++) {
            // i % 6 staggers when each speck appears, from ice 0.04 up to 0.415, reaching full
            // strength 0.5 later; t is a fixed per-speck position, e.g. i 0 gives 0.13. i % 4
            // picks the edge.
            float local = Math.max(0f, Math.min(1f, (ice - 0.04f - (i % 6) * 0.075f) * 2f));
            if (local <= 0f) continue;
            float t = ((i * 37 + 13) % 101) / 100f;
            int x;
            int y;
            int inset = 2 + (i % 3) * Math.max(1, marginX / 7);
            switch (i % 4) {
                case 0 -> { x = inset; y = (int) (h * (0.08f + t * 0.84f)); }
                case 1 -> { x = w - inset; y = (int) (h * (0.08f + t * 0.84f)); }
                case 2 -> { x = (int) (w * (0.08f + t * 0.84f)); y = 2 + (i % 3) * Math.max(1, marginY / 7); }
                default -> { x = (int) (w * (0.08f + t * 0.84f)); y = h - 2 - (i % 3) * Math.max(1, marginY / 7); }
            }
            int radius = 2 + i % 3;
            int rgba = Math.round(100f * local) << 24 | 0xe4ebea;
            // Draws a diamond outline of radius 2 to 4, one pixel on each side per row and a
            // single pixel at the tips.
            for (int yy = -radius; yy <= radius; yy++) {
                int half = radius - Math.abs(yy);
                c.method_25294(x - half, y + yy, x - half + 1, y + yy + 1, rgba);
                if (half > 0) c.method_25294(x + half, y + yy, x + half + 1, y + yy + 1, rgba);
            }
        }
    }
}
