package dev.whiteout.client;

import dev.whiteout.LensFrost;
import dev.whiteout.Whiteout;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Winter's mark on the viewport: ice forming on your goggles, and frost
 *  creeping on the naked eye of a storm-watcher without goggles — a crust at the rim,
 *  spreading on real cold and thawing out of the snowfall. The goggle ice is the
 *  procedural {@link LensFrost}. */
public final class FrostOverlay {
    /** Frost on the bare eye, 0..1 — the goggled lens has its own in {@link LensFrost}. */
    private static float bare;

    /** Ice and mist on the goggle lens. */
    private static final LensFrost lens = new LensFrost();

    public static void reset() {
        bare = 0;
        lens.reset();
    }

    /** A wipe clears the goggle lens; it does nothing without goggles. */
    public static void wipe() {
        if (WhiteoutClient.goggles()) lens.wipe();
    }

    public static void tick(class_310 client) {
        boolean exposed = SnowOcclusion.openToSkyIgnoringLeaves(client.field_1687, client.field_1724.method_24515());
        // Frost only builds under open sky; under cover the snowfall term is zero and everything
        // below thaws.
        float open = exposed ? 1f : 0f;
        float fall = WeatherState.snow * open * (1f - WeatherState.shelter);
        float blizzard = Math.max(0f, Math.min(1f, WeatherState.storm));
        if (WhiteoutClient.goggles()) {
            // With goggles on, bare-eye frost only melts, 0.012 per tick, so 1 clears in about 84
            // ticks.
            bare = Math.max(0, bare - 0.012f);
        } else {
            // Growth needs heavy snowfall: with no blizzard, fall 0.95 gives rate 0.000266 against
            // thaw 0.00014, but below about 0.91 thaw wins.
            float rate  = fall * (0.00028f + blizzard * 0.00038f);
            float thaw  = (1f - fall) * 0.0028f;
            bare = Math.max(0, Math.min(1, bare + rate - thaw));
        }
        lens.tick(WhiteoutClient.goggles(), fall, blizzard, SurvivalState.warmth());
    }

    public static void render(class_332 g) {
        class_310 client = class_310.method_1551();
        // Every later branch reads field_1724, so this bail-out must come first.
        if (client.field_1724 == null
                || client.field_1690.field_1842
                || !client.field_1690.method_31044().method_31034()
                || client.field_1724.method_7325()) return;
        int w = g.method_51421(), h = g.method_51443();
        boolean goggles = WhiteoutClient.goggles();
        if (goggles) renderGoggleIce(g, w, h, lens.ice, lens.mist);
        else if (bare > 0.012f) renderBareIce(g, w, h, bare);
        // goggle charge meter
        if (WhiteoutClient.equipped()) {
            int charge = WhiteoutClient.charge();
            boolean creative = client.field_1724.method_68878()
                    && Bridge.snapshot.infiniteBattery.contains(client.field_1724.method_5845());
            // 1200 is full charge: 600 shows "50%"; under 120, a tenth, the text turns amber.
            String txt = "\u26A1 " + (creative ? "\u221E" : Math.round(charge * 100f / Bridge.MAX_CHARGE) + "%");
            g.method_25303(client.field_1772, txt, w - 57, h - 20,
                    charge < 120 ? 0xFFE8A071 : 0xFFA3B9C4);
        }
        if (goggles && lens.ice > 0.58f && client.field_1755 == null)
            g.method_25300(client.field_1772,
                    UiLanguage.tr("Очки обмерзают — протри клавишей ") + WhiteoutClient.wipeName(),
                    w / 2, h - 52, 0xFFBFD5DF);
    }

    // ── Ice on your goggles: from each rim, a hoarfrost narrowing to the centre ──

    /** Goggle ice: a misty band fading inward from each rim, then small
     *  crystals along the edges that appear as the ice thickens. */
    private static void renderGoggleIce(class_332 g, int w, int h, float ice, float mist) {
        if (ice < 0.005f && mist < 0.005f) return;

        // Band width grows with ice: on a 1920-wide screen, 48 px at ice 0 and 134 px at ice 1.
        int wx = Math.max(3, (int) (w * (0.025f + ice * 0.045f)));
        int wy = Math.max(3, (int) (h * (0.035f + ice * 0.055f)));
        for (int s = 0; s < 16; s++) {
            float k = 1f - s / 16f;
            // Quadratic falloff toward the centre; peak alpha is 77 at s = 0, so the rim is never
            // opaque.
            int a = Math.round((mist * 35f + ice * 42f) * k * k);
            if (a == 0) continue;
            int c = (a << 24) | 0xD6DFE0;
            int l0 = wx * s / 16, l1 = wx * (s + 1) / 16;
            int t0 = wy * s / 16, t1 = wy * (s + 1) / 16;
            g.method_25294(l0, 0, l1, h, c);
            g.method_25294(w - l1, 0, w - l0, h, c);
            // Top and bottom bands run only between wx and w - wx, so corners are not painted
            // twice.
            g.method_25294(wx, t0, w - wx, t1, c);
            g.method_25294(wx, h - t1, w - wx, h - t0, c);
        }

        for (int i = 0; i < 24; i++) {
            // Crystals come in six groups: group five starts at ice 0.415 and is fully shown at
            // 0.915.
            float appear = Math.max(0, Math.min(1, (ice - 0.04f - (i % 6) * 0.075f) * 2f));
            if (appear <= 0) continue;
            // A fixed spread, not random, so crystals keep their places between frames; t runs 0
            // to 1.
            float t = ((i * 37 + 13) % 101) / 100f;
            int side = i % 4;
            int x, y;
            int depth = i % 3;
            switch (side) {
                case 0 -> { x = 2 + depth * Math.max(1, wx / 7); y = (int) (h * (0.08f + t * 0.84f)); }
                case 1 -> { x = w - 2 - depth * Math.max(1, wx / 7); y = (int) (h * (0.08f + t * 0.84f)); }
                case 2 -> { x = (int) (w * (0.08f + t * 0.84f)); y = 2 + depth * Math.max(1, wy / 7); }
                default -> { x = (int) (w * (0.08f + t * 0.84f)); y = h - 2 - depth * Math.max(1, wy / 7); }
            }
            int r = 2 + i % 3;
            int alpha = Math.round(100f * appear);
            int col = (alpha << 24) | 0xE4EBEA;
            // A tiny pixel crystal: the outline of a diamond, never a smooth blob.
            for (int yy = -r; yy <= r; yy++) {
                // span is 0 at the tips, so they get a single pixel, not two.
                int span = r - Math.abs(yy);
                g.method_25294(x - span, y + yy, x - span + 1, y + yy + 1, col);
                if (span > 0) g.method_25294(x + span, y + yy, x + span + 1, y + yy + 1, col);
            }
        }
    }

    // ── Frost on the bare eye: a thin rim of cracks at the view edges ──
    private static final class_2960 BARE_FROST =
            Whiteout.id("textures/gui/bare_frost.png");
    /** Source PNG size, passed to the blit call. */
    private static final int BARE_FROST_W = 1024, BARE_FROST_H = 576;

    private static void renderBareIce(class_332 g, int w, int h, float frost) {
        // Frost 0.012 maps to 0 and 0.952 to full exposure.
        float exposure = Math.max(0f, Math.min(1f, (frost - 0.012f) / 0.940f));
        if (exposure <= 0f) return;
        // A single overlay texture, revealed from the screen edges inward as
        // the frost grows. Keep the effect nearly transparent overall: it is
        // atmosphere, not a blur or blindness veil.
        float ease = exposure * exposure * (3f - 2f * exposure);
        int envL = Math.max(14, (int) (w * 0.245f));
        int envT = Math.max(10, (int) (h * 0.185f));
        int x = Math.max(2, (int) (envL * ease));
        int y = Math.max(2, (int) (envT * ease));
        // The cold wash starts past half exposure; its alpha never exceeds 18.
        if (exposure > 0.48f) {
            float cold = Math.min(1f, (exposure - 0.48f) / 0.52f);
            cold = cold * cold * (3f - 2f * cold);
            int tint = Math.round(18f * cold);
            g.method_25294(0, 0, w, h, (tint << 24) | 0x660000 | 0xB900 | 0xE8);
        }
        // Alpha runs from 92 to 184 of 255 as exposure rises.
        float alpha = 0.36f + exposure * 0.36f;
        int tint = Math.round(alpha * 255f) << 24 | 0xCC0000 | 0xF000 | 0xFF;
        // Each full-screen blit shows only inside the rectangle set before it; every set is paired
        // with the call after.
        g.method_44379(0, 0, x, h);
        g.method_25293(class_10799.field_56883, BARE_FROST, 0, 0, 0f, 0f, w, h,
                BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H, tint);
        g.method_44380();
        g.method_44379(Math.max(0, w - x), 0, w, h);
        g.method_25293(class_10799.field_56883, BARE_FROST, 0, 0, 0f, 0f, w, h,
                BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H, tint);
        g.method_44380();
        // Top/bottom use the same growing bands but exclude the already drawn side
        // corners, so the screen border is not painted with two layers.
        int leftBound = Math.min(x, w / 2);
        int rightBound = Math.max(leftBound, w - x);
        if (rightBound > leftBound) {
            g.method_44379(leftBound, 0, rightBound, y);
            g.method_25293(class_10799.field_56883, BARE_FROST, 0, 0, 0f, 0f, w, h,
                    BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H, tint);
            g.method_44380();
            g.method_44379(leftBound, Math.max(0, h - y), rightBound, h);
            g.method_25293(class_10799.field_56883, BARE_FROST, 0, 0, 0f, 0f, w, h,
                    BARE_FROST_W, BARE_FROST_H, BARE_FROST_W, BARE_FROST_H, tint);
            g.method_44380();
        }
    }

}
