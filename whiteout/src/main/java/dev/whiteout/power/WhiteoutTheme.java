/*
 * Holds the shared colour constants and draws a backdrop, a framed panel and a themed button from
 * rectangles passed to method_25294, plus text in the client font from field_1772. Each helper
 * works only from its arguments and these constants and keeps no state between calls.
 */
package dev.whiteout.power;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/** Whiteout cold palette and drawing helpers shared by the client screens. */
public final class WhiteoutTheme {
    private WhiteoutTheme() {
    }

    public static final int INK = 0xF20A121B;
    public static final int PANEL = 0xF31B2934;
    public static final int EDGE = 0xFF627B88;
    public static final int ICE = 0xFF9BDDE2;
    public static final int SNOW = 0xFFF1F6F6;
    public static final int MUTED = 0xFFB0C6CE;
    public static final int WARN = 0xFFFFA19C;

    /** Full-screen cold backdrop with a few deterministic snow specks. */
    public static void backdrop(class_332 gfx, int width, int height) {
        // Speck positions depend on i alone, so they do not move between frames; with width 100,
        // speck 1 sits at x = (97 + 17) mod 100 = 14, and every fourth speck is 3 wide instead of
        // 1.
        gfx.method_25294(0, 0, width, height, 0xC8061019);
        for (int i = 0; i < 26; i++) {
            int x = Math.floorMod(i * 97 + 17, width);
            int y = Math.floorMod(i * 53 + 9, height);
            gfx.method_25294(x, y, x + (i % 4 == 0 ? 3 : 1), y + 1, 0x4488BFC9);
        }
    }

    /** Draws a framed panel with a drop shadow and, when supplied, its heading. */
    public static void panel(class_332 gfx, int x, int y, int w, int h, String heading) {
        // The shadow, offset 2 right and 3 down, is drawn first so the panel covers all but its
        // right and bottom strips.
        gfx.method_25294(x + 2, y + 3, x + w + 3, y + h + 4, 0x8B000307);
        gfx.method_25294(x, y, x + w, y + h, PANEL);
        // A 2-high ICE band forms the top; the sides and bottom are 1-wide EDGE strips starting
        // below that band.
        gfx.method_25294(x, y, x + w, y + 2, ICE);
        gfx.method_25294(x, y + 2, x + 1, y + h, EDGE);
        gfx.method_25294(x + w - 1, y + 2, x + w, y + h, EDGE);
        gfx.method_25294(x, y + h - 1, x + w, y + h, EDGE);
        // Divider 30 below the top, under the heading drawn at y + 12.
        gfx.method_25294(x + 10, y + 30, x + w - 10, y + 31, 0x77677E87);
        if (heading != null && !heading.isBlank())
            gfx.method_27535(class_310.method_1551().field_1772, class_2561.method_43470(heading),
                    x + 13, y + 12, SNOW);
    }

    /** Shared button renderer in the Whiteout palette. */
    public static void button(class_332 gfx, class_4185 button) {
        int x = button.method_46426(), y = button.method_46427();
        int w = button.method_25368(), h = button.method_25364();
        boolean on = button.field_22763, hover = button.method_49606();
        // A disabled button (field_22763 false) gets the dim colours whatever the hover state;
        // otherwise hover selects the brighter fill and the ICE edge.
        int fill = !on ? 0xCC1B252E : hover ? 0xF03A5963 : 0xE922343E;
        int edge = !on ? 0xFF39434A : hover ? ICE : EDGE;
        gfx.method_25294(x, y, x + w, y + h, fill);
        gfx.method_25294(x, y, x + w, y + 1, edge);
        gfx.method_25294(x, y + h - 1, x + w, y + h, edge);
        gfx.method_25294(x, y + 1, x + 1, y + h - 1, edge);
        gfx.method_25294(x + w - 1, y + 1, x + w, y + h - 1, edge);
        // The 2-wide accent bar inside the left edge appears only on enabled buttons.
        if (on) gfx.method_25294(x + 3, y + 4, x + 5, y + h - 4, hover ? ICE : 0xFF678C95);
        class_327 font = class_310.method_1551().field_1772;
        // Label width is w minus 16 but never below 8: a 200-wide button allows 184, a 20-wide one
        // 8.
        String label = font.method_27523(button.method_25369().getString(), Math.max(8, w - 16));
        // Text is centered on x + w / 2 and placed (h - 8) / 2 down, which is 6 for a 20-high
        // button.
        gfx.method_25300(font, label, x + w / 2, y + (h - 8) / 2,
                !on ? 0xFF74818A : hover ? 0xFFFFFFFF : SNOW);
    }
}
