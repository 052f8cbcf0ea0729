/*
 * Builds a paged list of numbered music slots from MusicCatalog.COUNT, with a read-only name
 * button, an import button and a reset button on each row, plus page arrows, a back button and a
 * pack import below. Every button callback writes the text returned by CustomMusicManager into
 * status and then calls method_25426 again. That call rebuilds the whole layout from the current
 * page, so labels and the reset button's enabled state stay in step with the import. method_25394
 * paints the backdrop, titles and status text before handing off to the superclass.
 */
package dev.whiteout.client;

import dev.whiteout.MusicCatalog;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class MusicLibraryScreen extends class_437 {
    /**
     * Rows per page; row 7, the last, sits at top + 203, which leaves room for status at top + 219
     * and the button bar at top + 232 inside the 252-pixel height used to centre the box.
     */
    private static final int PER_PAGE = 8;

    private final class_437 parent;
    private int page;
    /**
     * Kept across rebuilds, so the last import or reset message stays shown until another action
     * replaces it; a blank value hides it.
     */
    private String status = "";

    public MusicLibraryScreen(class_437 parent) {
        super(UiLanguage.text("Whiteout · Библиотека музыки"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        int boxW = Math.min(620, field_22789 - 24);
        int left = (field_22789 - boxW) / 2;
        int top = Math.max(24, (field_22790 - 252) / 2);

        // Slots are 1-based, so page 1 covers slots 9 to 16, clipped to COUNT; with a count of 0
        // the end is 0 and no rows are built.
        int start = page * PER_PAGE + 1;
        int end = Math.min(MusicCatalog.COUNT, start + PER_PAGE - 1);
        if (start > MusicCatalog.COUNT && page > 0) {
            // Page lies past the last slot: step back one page and rebuild.
            page--;
            method_25426();
            return;
        }
        for (int slot = start; slot <= end; slot++) {
            // Each callback needs its own effectively final copy of the slot, since the loop
            // variable changes.
            int s = slot;
            int row = slot - start;
            int y = top + 35 + row * 24;
            int actionW = 82;
            int resetW = 72;
            // Label width takes whatever the two fixed buttons and their gaps leave; at a box
            // width of 620 it is 456, so reset ends at left + 618.
            int labelW = boxW - actionW - resetW - 10;
            String label = s + ". " + CustomMusicManager.displayName(s);
            class_4185 name = this.method_37063(
                    class_4185.method_46430(UiLanguage.text(label), b -> {})
                            .method_46434(left, y, labelW, 20)
                            .method_46431());
            // The name button only displays the slot and its current name and is never clickable.
            name.field_22763 = false;
            this.method_37063(
                    class_4185.method_46430(UiLanguage.text("Импорт .ogg"),
                            b -> {
                                status = CustomMusicManager.importWithDialog(s);
                                method_25426();
                            })
                            .method_46434(left + labelW + 4, y, actionW, 20)
                            .method_46431());
            class_4185 clear = this.method_37063(
                    class_4185.method_46430(UiLanguage.text("Сбросить"),
                            b -> {
                                status = CustomMusicManager.remove(s);
                                method_25426();
                            })
                            .method_46434(left + labelW + actionW + 8, y, resetW, 20)
                            .method_46431());
            // Reset is enabled only while the slot has a custom track, and the rebuild after an
            // import re-evaluates it.
            clear.field_22763 = CustomMusicManager.hasCustom(s);
        }

        // Last zero-based page index; with 20 slots it is (20 - 1) / 8 = 2, and with 0 slots
        // Java's truncating division gives 0.
        int maxPage = Math.max(0, (MusicCatalog.COUNT - 1) / PER_PAGE);
        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("←"), b -> {
                            page = Math.max(0, page - 1);
                            method_25426();
                        })
                        .method_46434(left, top + 232, 44, 20)
                        .method_46431()).field_22763 = page > 0;
        this.method_37063(
                class_4185.method_46430(UiLanguage.text("Назад"), b -> method_25419())
                        .method_46434(left + 50, top + 232, 90, 20)
                        .method_46431());
        this.method_37063(
                class_4185.method_46430(UiLanguage.text("Импорт пакета .zip"),
                        b -> {
                            status = CustomMusicManager.importPackWithDialog();
                            method_25426();
                        })
                        .method_46434(left + boxW / 2 - 75, top + 232, 150, 20)
                        .method_46431());
        class_4185 next = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("→"), b -> {
                            page = Math.min(maxPage, page + 1);
                            method_25426();
                        })
                        .method_46434(left + boxW - 44, top + 232, 44, 20)
                        .method_46431());
        next.field_22763 = page < maxPage;
    }

    @Override
    public void method_25419() {
        // Returns to the screen that opened this one instead of closing to the game.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while the library is open.
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The backdrop is filled in method_25394 instead.
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Paints the translucent backdrop here, because method_25420 is left empty.
        g.method_25294(0, 0, field_22789, field_22790, 0xE6101822);
        int boxW = Math.min(620, field_22789 - 24);
        int left = (field_22789 - boxW) / 2;
        int top = Math.max(24, (field_22790 - 252) / 2);
        g.method_27534(field_22793,
                UiLanguage.text("Whiteout · Библиотека музыки"),
                field_22789 / 2, top + 8, 0xFFD8EDF5);
        g.method_27535(field_22793,
                UiLanguage.text("Выбери слот и укажи .ogg — Whiteout подключит его сам."),
                left, top + 21, 0xFF9EB4C2);
        if (!status.isBlank()) {
            g.method_27534(field_22793, UiLanguage.text(status),
                    field_22789 / 2, top + 219, 0xFFB4DCE8);
        }
        super.method_25394(g, mouseX, mouseY, delta);
    }
}
