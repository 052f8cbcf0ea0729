/*
 * Lists a scene's events as selectable buttons, split into pages, and lets the user page through
 * them, delete the selected event, or go back. Every click changes page or selected and then calls
 * method_25426 again, which rebuilds all the buttons from scratch after layout(). A deletion is
 * written through DirectorLibrary.save at once.
 */
package dev.whiteout.client.director;

import java.util.Locale;

import net.minecraft.class_437;

public final class DirectorEventsScreen extends DirectorForm {
    private final DirectorScene scene;
    private int page;
    /**
     * -1 means nothing is selected, and it returns to -1 after a successful delete.
     */
    private int selected = -1;

    public DirectorEventsScreen(class_437 parent, DirectorScene scene) {
        super(parent, "События катсцены");
        this.scene = scene;
    }

    @Override
    protected void method_25426() {
        layout();
        // There is at least one row even when field_22790 is under 124; for example, 340 gives
        // (340 - 100) / 24 = 10 rows, so 25 events make 3 pages.
        int rows = Math.max(1, (this.field_22790 - 100) / 24);
        int pages = Math.max(1, (this.scene.events.size() + rows - 1) / rows);
        // Pulls page back when the list shrinks, such as after deleting the only event on the last
        // page.
        this.page = Math.min(this.page, pages - 1);
        for (int i = this.page * rows; i < Math.min(this.scene.events.size(), (this.page + 1) * rows); i++) {
            int index = i;
            DirectorScene.Event e = this.scene.events.get(i);
            // tick / 20 is shown with two decimals, so tick 45 reads "2.25s · ".
            button(this.x, 32 + (i - this.page * rows) * 24, this.w,
                    (i == this.selected ? "> " : "") + String.format(Locale.ROOT, "%.2fs · ", e.tick / 20.0F) + e.label(),
                    () -> {
                        this.selected = index;
                        this.method_25426();
                    });
        }
        int col = (this.w - 12) / 3;
        button(this.x, this.field_22790 - 58, col, "<", () -> {
            this.page = Math.max(0, this.page - 1);
            this.method_25426();
        });
        button(this.x + col + 6, this.field_22790 - 58, col, "Удалить выбранное", () -> {
            if (this.selected >= 0 && this.selected < this.scene.events.size()) {
                DirectorScene.Event e = this.scene.events.remove(this.selected);
                if (!DirectorLibrary.save(this.scene)) {
                    // Putting the event back at the same index restores the list; the throw is
                    // caught by DirectorForm.button and becomes the error line.
                    this.scene.events.add(this.selected, e);
                    throw new IllegalArgumentException("Удаление не сохранено");
                }
                this.selected = -1;
                this.method_25426();
            }
        });
        button(this.x + 2 * (col + 6), this.field_22790 - 58, col, ">", () -> {
            this.page = Math.min(pages - 1, this.page + 1);
            this.method_25426();
        });
        button(this.x, this.field_22790 - 28, this.w, "Назад", this::method_25419);
    }
}
