/*
 * Lets the user mark an entity as a story NPC, link it to a dialogue id, and open the dialogue
 * editor or test the dialogue. StoryNpcRegistry holds that state. This screen reads it on each
 * build and writes it through saveLink, which runs before every action that uses or leaves with
 * the dialogue id. The dialogue field and the edit and test buttons are inactive while the entity
 * is not a story NPC.
 */
package dev.whiteout.client;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class StoryNpcEditorScreen extends class_437 {
    private final class_437 parent;
    private final class_1297 npc;
    private class_342 dialogueId;
    private class_4185 enabledButton;
    private class_4185 editButton;
    private class_4185 testButton;

    public StoryNpcEditorScreen(class_437 parent, class_1297 npc) {
        super(UiLanguage.text("Whiteout Story NPC"));
        this.parent = parent;
        this.npc = npc;
    }

    @Override
    protected void method_25426() {
        int panelW = Math.min(430, field_22789 - 28);
        int x = (field_22789 - panelW) / 2;
        int y = Math.max(30, field_22790 / 2 - 100);

        // Flips the registry state, then refreshes its own label and the dialogue controls' active
        // state; the typed id is not saved by this toggle.
        enabledButton = method_37063(class_4185.method_46430(enabledLabel(), b -> {
                    StoryNpcRegistry.setEnabled(npc, !StoryNpcRegistry.isStoryNpc(npc));
                    b.method_25355(enabledLabel());
                    updateEnabledState();
                })
                .method_46434(x, y, panelW, 20)
                .method_46431());

        dialogueId = new class_342(field_22793, x, y + 44, panelW, 20, UiLanguage.text("ID диалога"));
        // The field starts from the registry's stored dialogue id, or empty when the entity has no
        // entry.
        StoryNpcRegistry.Entry entry = StoryNpcRegistry.entry(npc);
        dialogueId.method_1852(entry == null ? "" : entry.dialogue());
        dialogueId.method_1880(96);
        method_37063(dialogueId);

        // saveLink runs first, so a blank field is filled with the id from StoryNpcRegistry.enable
        // before it is read. The editor opens only for a non-blank id and is passed the entity's
        // display name.
        editButton = method_37063(class_4185.method_46430(UiLanguage.text("Редактор реплик"), b -> {
                    saveLink();
                    String id = dialogueId.method_1882().trim();
                    if (!id.isBlank()) {
                        field_22787.method_1507(new StoryDialogueEditorScreen(this, id, npc.method_5477().getString()));
                    }
                })
                .method_46434(x, y + 72, panelW / 2 - 3, 20)
                .method_46431());

        // Opens whatever id is in the field after saveLink, with no check that the dialogue
        // exists.
        testButton = method_37063(class_4185.method_46430(UiLanguage.text("Тест диалога"), b -> {
                    saveLink();
                    DialogueManager.open(dialogueId.method_1882().trim());
                })
                .method_46434(x + panelW / 2 + 3, y + 72, panelW / 2 - 3, 20)
                .method_46431());

        method_37063(class_4185.method_46430(UiLanguage.text("Сохранить"), b -> {
                    saveLink();
                    field_22787.method_1507(parent);
                })
                .method_46434(x, y + 104, panelW / 2 - 3, 20)
                .method_46431());

        method_37063(class_4185.method_46430(UiLanguage.text("Назад"), b -> field_22787.method_1507(parent))
                .method_46434(x + panelW / 2 + 3, y + 104, panelW / 2 - 3, 20)
                .method_46431());
        // Sets the initial active state once all the widgets exist.
        updateEnabledState();
    }

    private class_2561 enabledLabel() {
        return UiLanguage.text("Story NPC: " + (StoryNpcRegistry.isStoryNpc(npc) ? "ON" : "OFF"));
    }

    private void updateEnabledState() {
        boolean enabled = StoryNpcRegistry.isStoryNpc(npc);
        if (dialogueId != null) dialogueId.field_22763 = enabled;
        if (editButton != null) editButton.field_22763 = enabled;
        if (testButton != null) testButton.field_22763 = enabled;
    }

    /**
     * Does nothing unless the entity is a story NPC. A blank id is replaced by the value
     * StoryNpcRegistry.enable returns, and the field is updated to show the stored id.
     */
    private void saveLink() {
        if (!StoryNpcRegistry.isStoryNpc(npc)) return;
        String id = dialogueId.method_1882().trim();
        if (id.isBlank()) id = StoryNpcRegistry.enable(npc);
        StoryNpcRegistry.setDialogue(npc, id);
        dialogueId.method_1852(id);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background and text are drawn before the widgets, using the same layout math as
        // method_25426, so the labels at y+26 and y+35 sit between the toggle and the dialogue
        // field.
        method_25420(context, mouseX, mouseY, delta);
        int panelW = Math.min(430, field_22789 - 28);
        int x = (field_22789 - panelW) / 2;
        int y = Math.max(30, field_22790 / 2 - 100);
        context.method_27534(field_22793, UiLanguage.text("Whiteout · Story NPC"), field_22789 / 2, y - 20, 0xFFE8F2F5);
        context.method_27535(field_22793, UiLanguage.text("NPC: " + npc.method_5477().getString()), x, y + 26, 0xFFC7D5DB);
        context.method_27535(field_22793, UiLanguage.text("Диалог:"), x, y + 35, 0xFF9FB2BB);
        context.method_27535(field_22793,
                UiLanguage.text("Shift+ПКМ по NPC открывает настройки Easy NPC; обычный ПКМ запускает сюжет."),
                x, y + 132, 0xFF8FA2AA);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Returns to the parent without calling saveLink, so an unsaved typed id is dropped.
        field_22787.method_1507(parent);
    }
}
