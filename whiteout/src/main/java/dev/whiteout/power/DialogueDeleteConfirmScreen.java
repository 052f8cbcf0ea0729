/*
 * Asks the user to confirm deleting the dialogue script id, or resetting it when restoreBuiltin is
 * set; the flag changes only the button and warning text. The confirm button runs remove, which
 * calls DialogueCatalog.deleteScript, then tells parent through onDeletion and passes parent to
 * method_1507. On failure the screen stays open and shows the message, while cancel and
 * method_25419 return to parent without touching the catalog.
 */
package dev.whiteout.power;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public final class DialogueDeleteConfirmScreen extends SharpScreen {
    private final DialogueCatalogScreen parent;
    private final String id;
    private final boolean restoreBuiltin;
    /**
     * Empty until remove fails; render shows the backup hint while it stays empty and the error
     * text otherwise.
     */
    private String error = "";

    public DialogueDeleteConfirmScreen(DialogueCatalogScreen parent, String id, boolean restoreBuiltin) {
        super(class_2561.method_43471("screen.whiteout.dialogues.confirm_title"));
        this.parent = parent;
        this.id = id;
        this.restoreBuiltin = restoreBuiltin;
    }

    @Override
    protected void method_25426() {
        int cx = field_22789 / 2;
        // The panel in render spans from 64 above the centre to 86 below it, so 22-tall buttons
        // placed 42 below the centre sit inside its lower part.
        int y = field_22790 / 2 + 42;
        // The two 104-wide buttons at cx - 108 and cx + 4 leave an 8-pixel gap centred on cx.
        method_37063(class_4185.method_46430(
                class_2561.method_43471(restoreBuiltin
                        ? "screen.whiteout.dialogues.reset_confirm"
                        : "screen.whiteout.dialogues.delete_confirm"),
                b -> remove()).method_46434(cx - 108, y, 104, 22).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"),
                b -> method_25419()).method_46434(cx + 4, y, 104, 22).method_46431());
    }

    private void remove() {
        try {
            // A false result keeps the screen open with the not-found text and leaves parent
            // unnotified.
            if (!DialogueCatalog.deleteScript(id)) {
                error = class_2561.method_43471("screen.whiteout.dialogues.not_found").getString();
                return;
            }
            parent.onDeletion(id, true, "");
            if (field_22787 != null) field_22787.method_1507(parent);
        } catch (Exception ex) {
            // A null message falls back to the exception's simple class name so the panel still
            // shows something.
            error = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
        }
    }

    @Override public void method_25419() {
        if (field_22787 != null) field_22787.method_1507(parent);
    }
    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        WhiteoutTheme.backdrop(context, field_22789, field_22790);
        int panelWidth = 272;
        int panelHeight = 150;
        int x = field_22789 / 2 - panelWidth / 2;
        int y = field_22790 / 2 - 64;
        WhiteoutTheme.panel(context, x, y, panelWidth, panelHeight, "");
        context.method_27534(field_22793, field_22785, field_22789 / 2, y + 15, 0xFFF9E7E5);
        context.method_27534(field_22793, class_2561.method_43470(id), field_22789 / 2, y + 39,
                0xFFD4E0E5);
        context.method_27534(field_22793, class_2561.method_43471(restoreBuiltin
                ? "screen.whiteout.dialogues.reset_warning"
                : "screen.whiteout.dialogues.delete_warning"), field_22789 / 2, y + 58,
                0xFFFFC6B8);
        if (error.isEmpty()) {
            context.method_27534(field_22793,
                    class_2561.method_43471("screen.whiteout.dialogues.delete_backup"),
                    field_22789 / 2, y + 76, 0xFFB8CAD0);
        } else {
            // Text longer than 47 characters keeps its first 46 plus an ellipsis, so a
            // 60-character message shows as 47.
            String shown = error.length() > 47 ? error.substring(0, 46) + "…" : error;
            context.method_27534(field_22793, class_2561.method_43470(shown),
                    field_22789 / 2, y + 76, 0xFFFFB0AB);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
