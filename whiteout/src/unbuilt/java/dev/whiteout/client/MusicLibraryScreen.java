/*
 * Shows a read-only list of the seven built-in tracks from MusicCatalog in a centred themed panel,
 * with one back button that returns to the parent screen given to the constructor.
 */
package dev.whiteout.client;

import dev.whiteout.MusicCatalog;
import dev.whiteout.power.SharpScreen;
import dev.whiteout.power.WhiteoutTheme;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class MusicLibraryScreen extends SharpScreen {
    private final class_437 parent;

    public MusicLibraryScreen(class_437 parent) {
        super(class_2561.method_43470("Whiteout — музыка"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The button sits 138 pixels below the centre but never lower than 29 pixels from the
        // bottom edge.
        method_37063(class_4185.method_46430(class_2561.method_43470("Назад"), b -> method_25419())
                .method_46434(field_22789 / 2 - 65, Math.min(field_22790 - 29, field_22790 / 2 + 138), 130, 20).method_46431());
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Closing reopens the parent screen instead of returning straight to the game.
     */
    @Override
    public void method_25419() { if (field_22787 != null) field_22787.method_1507(parent); }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        WhiteoutTheme.backdrop(graphics, field_22789, field_22790);
        // The panel is at most 480 by 325 and keeps 10 and 6 pixel margins on small windows. Rows
        // are 28 pixels apart, and names are trimmed to the panel width minus 40.
        int w = Math.min(480, field_22789 - 20), h = Math.min(325, field_22790 - 12);
        int x = (field_22789 - w) / 2, y = (field_22790 - h) / 2;
        WhiteoutTheme.panel(graphics, x, y, w, h, "Whiteout — личная музыкальная библиотека");
        int listY = y + 45;
        for (int i = 1; i <= 7; ++i) {
            String row = i + ".  " + MusicCatalog.name(i);
            row = field_22793.method_27523(row, w - 40);
            graphics.method_27535(field_22793, class_2561.method_43470(row), x + 20, listY + (i - 1) * 28,
                    -919818);
        }
        graphics.method_25303(field_22793, "7 встроенных композиций", x + 20, y + h - 45, -5191986);
        super.method_25394(graphics, mouseX, mouseY, delta);
    }
}
