/*
 * Draws a winter scene for the title and pause menus using rectangle and gradient fills on the
 * given draw context, redrawn every frame. On the title screen, background paints a sky gradient,
 * a moon, three hill layers, two rows of pines, a hut with a pole, drifting mist bands and a dim
 * panel; on the pause screen it paints only a translucent wash. Both screens then get falling
 * flakes and a frost border, and the pause screen gets a heading. Placement comes from the noise
 * hash, so the scene holds still between frames; only the mist and flakes move, driven by seconds
 * since class load. title and button draw the heading block and restyled buttons, and themed tells
 * callers which screens get this look.
 */
package dev.whiteout.client;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;

public final class WinterMenus {
    /**
     * Captured once when the class loads, so time() counts up from roughly zero and is divided by
     * 1000.
     */
    private static final long START = class_156.method_658();

    private static double time() {
        return (class_156.method_658() - START) / 1000.0;
    }

    public static boolean themed() {
        class_437 screen = class_310.method_1551().field_1755;
        // && binds tighter than ||, so method_53558 is checked only for class_433. Any class_442
        // qualifies, and a null screen fails both instanceof tests and gives false.
        return screen instanceof class_442 || screen instanceof class_433 g && g.method_53558();
    }

    // Deterministic pseudo-random value in [0, 1) for a given index.
    private static double noise(int n) {
        // Keeping the fractional part with floor also works for negative v, since floor rounds
        // down: -2.3 - (-3) = 0.7.
        double v = Math.sin(n * 127.1 + 311.7) * 43758.5453;
        return v - Math.floor(v);
    }

    private static int alpha(int rgb, int a) {
        // Clamps the alpha to 0..255 and puts it in the top byte, replacing any alpha already in
        // rgb; a=300 becomes 255 and a=-5 becomes 0.
        return Math.max(0, Math.min(255, a)) << 24 | rgb & 0xffffff;
    }

    private static void line(class_332 g, int x, int y, int xx, int yy, int color) {
        // Takes as many steps as the longer axis, so each plotted pixel moves at most one on
        // either axis; (0,0) to (4,2) plots (0,0),(1,0),(2,1),(3,1),(4,2) using integer division.
        int n = Math.max(Math.abs(xx - x), Math.abs(yy - y));
        // Skips zero-length segments to avoid dividing by zero, so a single point draws nothing.
        if (n == 0) return;
        for (int i = 0; i <= n; i++) {
            int px = x + (xx - x) * i / n;
            int py = y + (yy - y) * i / n;
            g.method_25294(px, py, px + 1, py + 1, color);
        }
    }

    private static void pine(class_332 g, int x, int base, int h, int color) {
        // The trunk is three pixels wide and runs the full height h.
        g.method_25294(x - 1, base - h, x + 2, base, color);
        for (int i = 0; i < 7; i++) {
            // Seven tiers step down and widen; for h=60, tier 0 starts 53 above base with radius 2
            // and tier 6 starts 11 above base with radius 11. Each tier is four 2-pixel strips
            // that grow from width 1 to 2r+1.
            int y = base - h + (int) (h * (0.13 + i * 0.115));
            int r = (int) (h * (0.04 + i * 0.026));
            for (int j = 0; j < 4; j++) {
                int rr = r * j / 3;
                g.method_25294(x - rr, y + j * 2, x + rr + 1, y + j * 2 + 2, color);
            }
        }
    }

    public static void background(class_332 g, int w, int h, boolean pause) {
        double t = time();
        if (pause) {
            g.method_25296(0, 0, w, h, 0xD9061019, 0xED03070D);
        } else {
            g.method_25296(0, 0, w, h, 0xFF080E1A, 0xFF2B414D);
            int moonX = (int) (w * 0.78), moonY = (int) (h * 0.21);
            // Draws eight discs (r = 26, 23, ..., 5) as horizontal spans. The three smallest use
            // alpha 10 and the rest alpha 3, so the translucent overlaps build up toward a
            // brighter centre.
            for (int r = 26; r > 3; r -= 3) {
                int a = r < 12 ? 10 : 3;
                for (int y = -r; y <= r; y++) {
                    int dx = (int) Math.sqrt(r * r - y * y);
                    g.method_25294(moonX - dx, moonY + y, moonX + dx, moonY + y + 1, alpha(0xA8C5D3, a));
                }
            }
            // Each hill layer fills 3-pixel columns from a wavy ridge down to the bottom; the
            // bases sit at 35%, 48% and 61% of h, so later layers cover the lower parts of earlier
            // ones.
            for (int layer = 0; layer < 3; layer++) {
                for (int x = 0; x < w; x += 3) {
                    double y = h * (0.35 + layer * 0.13) + Math.sin(x * 0.009 + layer * 2) * h * 0.075 + Math.sin(x * 0.023 + layer) * h * 0.033;
                    g.method_25294(x, (int) y, x + 3, h, (new int[]{0xFF253743, 0xFF192B36, 0xFF10202B})[layer]);
                }
            }
            for (int layer = 0; layer < 2; layer++) {
                for (int i = 0; i < 28; i++) {
                    // The 97 offset gives each row its own x positions, but the height reads
                    // noise(i + 193) in both rows, so pine i has the same size in each row,
                    // between 10% and 25% of h.
                    int x = (int) (noise(i + layer * 97) * w);
                    int base = (int) (h * (0.71 + layer * 0.17));
                    int size = (int) (h * (0.10 + noise(i + 193) * 0.15));
                    pine(g, x, base, size, layer == 0 ? 0xFF13232D : 0xFF09131D);
                }
            }
            // Builds the hut from a body, a nine-row roof that widens by 2 on each side per row, a
            // window, a pole to the right, a diagonal stroke crossing the pole and one pixel on
            // the pole's top.
            int cx = (int) (w * 0.13), cy = (int) (h * 0.65);
            g.method_25294(cx - 13, cy - 10, cx + 14, cy + 6, 0xFF080F17);
            for (int y = 0; y < 9; y++) g.method_25294(cx - y * 2, cy - 19 + y, cx + y * 2 + 1, cy - 18 + y, 0xFF101C26);
            g.method_25294(cx - 7, cy - 5, cx - 3, cy - 1, 0xFF654E3C);
            g.method_25294(cx + 17, cy - 37, cx + 18, cy + 6, 0xFF0A151F);
            line(g, cx + 11, cy - 31, cx + 24, cy - 26, 0xFF253B49);
            g.method_25294(cx + 17, cy - 39, cx + 18, cy - 38, 0xFF955252);
            for (int i = 0; i < 4; i++) {
                // Four 25-pixel bands start at 61% of h, spaced 9.5% apart, and bob ±4 pixels
                // slowly with t.
                int y = (int) (h * (0.61 + i * 0.095) + Math.sin(t * 0.12 + i) * 4);
                g.method_25296(0, y, w, y + 25, 0x002D4656, 0x202D4656);
            }
            int panelY = h / 4 + 39;
            // Centred 266-pixel panel whose bottom is capped 16 pixels above the screen edge on
            // short windows.
            g.method_25296(w / 2 - 133, panelY, w / 2 + 133, Math.min(h - 16, panelY + 120), 0x82060E17, 0x99050A12);
        }
        int count = pause ? 35 : 76;
        for (int i = 0; i < count; i++) {
            double speed = 3 + noise(i + 7) * 8;
            // Each flake starts at a fixed noise position and drifts right at 2–6 units per second
            // with a ±4 sway. The modulo w+12 then minus 6 wraps it back in from 6 pixels off the
            // edge; for w=100, a raw 120 wraps to 2.
            int x = (int) ((noise(i + 31) * w + t * (2 + noise(i) * 4) + Math.sin(t * 0.3 + i) * 4) % (w + 12)) - 6;
            // Fall speed is 3–11 units per second and wraps the same way; alpha ranges from 28 to
            // 118, and every seventh flake is 2×2.
            int y = (int) ((noise(i + 89) * h + t * speed) % (h + 12)) - 6;
            int a = (int) (28 + noise(i + 120) * 90);
            int sz = i % 7 == 0 ? 2 : 1;
            g.method_25294(x, y, x + sz, y + sz, alpha(0xC5DCE6, a));
        }
        // Drawn after the flakes so the frost sits on top of them.
        frost(g, w, h);
        if (pause) {
            heading(g, w, 24, "ПАУЗА", 2.0F);
            center(g, w, 49, "С Н А Р У Ж И   В С Ё   Е Щ Ё   М Е Т Е Л Ь", 0xFF74909F);
        }
    }

    private static void frost(class_332 g, int w, int h) {
        // Nine strokes alternate edges (even i from the left) and rise at half their 12–39 pixel
        // length. Twigs sit at quarter points, computed with the same slope so they land on the
        // main stroke.
        for (int i = 0; i < 9; i++) {
            int y = (int) (noise(i + 44) * h);
            int len = 12 + (int) (noise(i + 58) * 28);
            int sign = i % 2 == 0 ? 1 : -1;
            int x = sign > 0 ? 0 : w - 1;
            line(g, x, y, x + sign * len, y - len / 2, 0x54658A9E);
            for (int k = 1; k < 4; k++) {
                int bx = x + sign * len * k / 4, by = y - len * k / 8;
                line(g, bx, by, bx + sign * 2, by - 6, 0x637494A6);
                line(g, bx, by, bx + sign * 7, by + 2, 0x435F8091);
            }
        }
        g.method_25294(0, 0, w, 1, 0x7084ACBF);
        g.method_25294(0, h - 1, w, h, 0x305F8396);
        // 28 streaks of 2–9 pixels fade downward from the top edge, followed by a 14-pixel fade
        // across the whole top.
        for (int i = 0; i < 28; i++) {
            int x = (int) (noise(i + 301) * w), len = 2 + (int) (noise(i + 305) * 8);
            g.method_25296(x, 0, x + 1, len, 0x667FA8BD, 0x007FA8BD);
        }
        g.method_25296(0, 0, w, 14, 0x602E4E63, 0x002E4E63);
    }

    private static void center(class_332 g, int w, int y, String text, int color) {
        g.method_25300(class_310.method_1551().field_1772, text, w / 2, y, color);
    }

    private static void heading(class_332 g, int w, int y, String text, float scale) {
        class_327 font = class_310.method_1551().field_1772;
        // Push, translate to the centre, then scale, so the negative half-width centres the text
        // in scaled units. The dark copy drawn one unit lower goes first so the light copy lands
        // on top; the pop has to match the push or later drawing would inherit the scale.
        g.method_51448().method_22903();
        g.method_51448().method_46416(w / 2.0F, y, 0);
        g.method_51448().method_22905(scale, scale, 1);
        g.method_25303(font, text, -font.method_1727(text) / 2, 1, 0xFF314C60);
        g.method_25303(font, text, -font.method_1727(text) / 2, 0, 0xFFC6E2EC);
        g.method_51448().method_22909();
    }

    public static void title(class_332 g, int w) {
        heading(g, w, 29, "WHITEOUT", 3.1F);
        center(g, w, 65, "Б Е Л А Я   М Г Л А", 0xFF9DBECD);
        // The divider is two 46-pixel segments with a 30-pixel gap, filled by a 3×3 dot at the
        // centre.
        g.method_25294(w / 2 - 61, 80, w / 2 - 15, 81, 0x597B9EAF);
        g.method_25294(w / 2 + 15, 80, w / 2 + 61, 81, 0x597B9EAF);
        g.method_25294(w / 2 - 1, 79, w / 2 + 2, 82, 0xFFA6C8D7);
        center(g, w, 92, "СИГНАЛ ПОТЕРЯН", 0xFF698695);
    }

    public static void button(class_4264 b, class_332 g) {
        int x = b.method_46426(), y = b.method_46427(), w = b.method_25368(), h = b.method_25364();
        // Hover needs both method_25367 and field_22763; when field_22763 is false, the dim border
        // and label colours are used.
        boolean hover = b.method_25367() && b.field_22763;
        int border = !b.field_22763 ? 0xFF293A46 : hover ? 0xFFA0D0DF : 0xFF496878;
        g.method_25294(x, y, x + w, y + h, border);
        g.method_25296(x + 1, y + 1, x + w - 1, y + h - 1, hover ? 0xFF223F50 : 0xFF152735, hover ? 0xFF122936 : 0xFF0B151E);
        g.method_25294(x + 2, y + 1, x + w - 2, y + 2, hover ? 0xFF8AAFBE : 0xFF466273);
        g.method_25294(x + 2, y + h - 2, x + w - 2, y + h - 1, 0xFF07121B);
        for (int i = 0; i < Math.max(2, w / 28); i++) {
            // Draws max(2, w/28) specks stepped 29 pixels apart modulo w-8, with heights of 1–3.
            // max(1, ...) keeps the modulus nonzero on buttons 8 pixels wide or narrower.
            int px = x + 4 + (i * 29 + 7) % Math.max(1, w - 8);
            g.method_25294(px, y + 2, px + 1, y + 3 + i % 3, 0x627CA2B5);
        }
        if (hover) {
            g.method_25294(x + 3, y + 5, x + 5, y + h - 5, 0xFFBEDFE8);
            g.method_25294(x + w - 5, y + 5, x + w - 3, y + h - 5, 0xFFBEDFE8);
        }
        b.method_48589(g, class_310.method_1551().field_1772, !b.field_22763 ? 0xFF647581 : hover ? 0xFFE4F6FA : 0xFFB7CFDB);
    }
}
