/*
 * Lays out DialogueManager's scripts seven to a page in a 322 by 240 panel centred on the screen.
 * Each row has a disabled name button with the id and line count, a bind button and a delete or
 * reset button chosen by DialogueCatalog.isBuiltin. The arrow buttons change page and call
 * method_41843. method_25426 clamps the page each time it runs, so a list shortened by a deletion
 * never leaves an empty page. DialogueDeleteConfirmScreen reports back through onDeletion.
 */
package dev.whiteout.power;

import dev.whiteout.client.DialogueManager;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * The dialogue catalog that /whiteout dialogues opens: lists DialogueManager's scripts, and opens
 * DialogueTriggerScreen to bind one or DialogueDeleteConfirmScreen to delete (or reset) one.
 */
public final class DialogueCatalogScreen extends SharpScreen {
    /**
     * Rows sit 24 pixels apart from py + 34, so the seventh row ends at py + 198, above the
     * navigation row at py + 210.
     */
    private static final int PER_PAGE = 7;
    private int page = 0;
    /**
     * While empty, no status line is drawn.
     */
    private String status = "";

    public DialogueCatalogScreen() {
        super(class_2561.method_43471("screen.whiteout.dialogues.title"));
    }

    /** Called by DialogueDeleteConfirmScreen after a delete or reset. */
    public void onDeletion(String id, boolean ok, String error) {
        // A success shows the localized deleted text, then ': ' and the id; a failure shows the
        // error string as given.
        status = ok ? class_2561.method_43471("screen.whiteout.dialogues.deleted").getString() + ": " + id : error;
    }

    @Override
    protected void method_25426() {
        List<DialogueManager.Script> scripts = DialogueManager.scripts();
        // For 15 scripts, (15 - 1) / 7 = 2, giving pages 0 to 2; with no scripts the division
        // yields 0 and the single page is empty.
        int maxPage = Math.max(0, (scripts.size() - 1) / PER_PAGE);
        page = Math.min(page, maxPage);
        int px = field_22789 / 2 - 161, py = field_22790 / 2 - 110;
        for (int i = page * PER_PAGE; i < Math.min(scripts.size(), (page + 1) * PER_PAGE); i++) {
            String id = scripts.get(i).id();
            int y = py + 34 + (i - page * PER_PAGE) * 24;
            class_4185 name = method_37063(class_4185.method_46430(class_2561.method_43470(id + " (" + scripts.get(i).lines().size() + ")"), b -> {})
                    .method_46434(px + 13, y, 150, 20).method_46431());
            // Disabled so the name acts only as a label; its click handler does nothing.
            name.field_22763 = false;
            method_37063(class_4185.method_46430(class_2561.method_43471("screen.whiteout.dialogues.bind"),
                    b -> field_22787.method_1507(new DialogueTriggerScreen(this, id))).method_46434(px + 167, y, 70, 20).method_46431());
            // Captured per row so that the button label and the confirm screen agree on reset
            // versus delete.
            boolean builtin = DialogueCatalog.isBuiltin(id);
            method_37063(class_4185.method_46430(class_2561.method_43471(builtin ? "screen.whiteout.dialogues.reset" : "screen.whiteout.dialogues.delete"),
                    b -> field_22787.method_1507(new DialogueDeleteConfirmScreen(this, id, builtin))).method_46434(px + 241, y, 68, 20).method_46431());
        }
        int by = py + 34 + PER_PAGE * 24 + 8;
        // Each arrow is disabled at its end of the range, so the buttons never move page outside 0
        // to maxPage.
        method_37063(class_4185.method_46430(class_2561.method_43470("←"), b -> { page--; method_41843(); })
                .method_46434(px + 13, by, 40, 20).method_46431()).field_22763 = page > 0;
        method_37063(class_4185.method_46430(class_2561.method_43470("→"), b -> { page++; method_41843(); })
                .method_46434(px + 57, by, 40, 20).method_46431()).field_22763 = page < maxPage;
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(px + 208, by, 101, 20).method_46431());
    }

    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25394(class_332 c, int mx, int my, float dt) {
        WhiteoutTheme.backdrop(c, field_22789, field_22790);
        int px = field_22789 / 2 - 161, py = field_22790 / 2 - 110;
        WhiteoutTheme.panel(c, px, py, 322, 240, field_22785.getString());
        if (DialogueManager.scripts().isEmpty())
            c.method_25303(field_22793, class_2561.method_43471("screen.whiteout.dialogues.empty").getString(), px + 13, py + 40, WhiteoutTheme.MUTED);
        // Long status text is wrapped to 294 pixels so that it stays inside the panel.
        if (!status.isEmpty()) c.method_25303(field_22793, field_22793.method_27523(status, 294), px + 13, py + 222, WhiteoutTheme.ICE);
        super.method_25394(c, mx, my, dt);
    }
}
