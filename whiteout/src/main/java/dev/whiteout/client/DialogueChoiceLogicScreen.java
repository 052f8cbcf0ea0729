/*
 * Edits one dialogue choice's logic: its once flag, its conditions and variable actions, and its
 * story effects. All editing happens on a private deep copy, and child screens are given that
 * copy's lists. Saving validates the rules and effects first, then passes a second deep copy to
 * the callback and returns to the parent. Going back or closing returns to the parent without
 * calling the callback.
 */
package dev.whiteout.client;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;

import java.util.ArrayList;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DialogueChoiceLogicScreen extends class_437 {
    private final class_437 parent;
    private final Consumer<DialogueManager.Choice> save;
    /**
     * Replaced with a new instance when the once flag is toggled. The lists are carried over, so
     * the child screens keep the same list objects.
     */
    private DialogueManager.Choice choice;
    /**
     * When empty, the header shows the title. A failed save stores its message here, and it is
     * shown in red.
     */
    private String error = "";
    private class_4185 onceButton;

    public DialogueChoiceLogicScreen(class_437 parent, DialogueManager.Choice source, Consumer<DialogueManager.Choice> save) {
        super(UiLanguage.text("Whiteout · Choice Logic"));
        this.parent = parent;
        this.save = save;
        this.choice = deepCopy(source);
    }

    @Override
    protected void method_25426() {
        method_37067();
        // Width is capped at 520 with a 12-pixel margin on each side, so a 400-wide screen gives w
        // 376 and x 12. The 180-pixel block is centred vertically but never starts above 40.
        int w = Math.min(520, field_22789 - 24);
        int x = (field_22789 - w) / 2;
        int y = Math.max(40, (field_22790 - 180) / 2);

        onceButton = method_37063(class_4185.method_46430(onceLabel(), b -> {
            // withOnce flips only the flag. The button label is refreshed through the clicked
            // button itself.
            choice = withOnce(choice, !choice.once());
            b.method_25355(onceLabel());
        }).method_46434(x, y + 30, w, 20).method_46431());

        method_37063(class_4185.method_46430(UiLanguage.text("Conditions / Variable Actions"), b ->
                field_22787.method_1507(new StoryRulesScreen(this, choice.conditions(), choice.actions()))).method_46434(x, y + 58, w, 20).method_46431());

        method_37063(class_4185.method_46430(UiLanguage.text("Story Actions · objective / dialogue / radio / sound"), b ->
                field_22787.method_1507(new StoryEffectsScreen(this, choice.effects()))).method_46434(x, y + 86, w, 20).method_46431());

        method_37063(class_4185.method_46430(UiLanguage.text("Сохранить"), b -> saveAndClose())
                .method_46434(x, y + 124, (w - 6) / 2, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Назад без изменений"), b -> field_22787.method_1507(parent))
                .method_46434(x + (w - 6) / 2 + 6, y + 124, (w - 6) / 2, 20).method_46431());
    }

    private class_2561 onceLabel() {
        return UiLanguage.text("Once: " + (choice.once() ? "ON" : "OFF"));
    }

    private void saveAndClose() {
        try {
            // Both validators must pass before save is called. Any exception keeps the screen open
            // and shows its message instead.
            StoryRules.validate(choice.conditions(), choice.actions());
            StoryEffects.validate(choice.effects());
            // A second copy is handed over so that edits made after saving cannot change what the
            // caller stored.
            save.accept(deepCopy(choice));
            field_22787.method_1507(parent);
        } catch (Exception e) {
            error = e.getMessage() == null ? "Проверь условия и действия" : e.getMessage();
        }
    }

    private static DialogueManager.Choice withOnce(DialogueManager.Choice c, boolean once) {
        return new DialogueManager.Choice(c.text(), c.next(), c.dialogue(), c.command(), c.conditions(), c.actions(), c.effects(), once);
    }

    private static DialogueManager.Choice deepCopy(DialogueManager.Choice c) {
        ArrayList<StoryRules.Condition> cs = new ArrayList<>();
        // Conditions and actions are copied by a Gson round trip to JSON, effects by their own
        // copy method. The text, next, dialogue and command values are reused as they are.
        for (StoryRules.Condition condition : c.conditions()) cs.add(Store.GSON.fromJson(Store.GSON.toJson(condition), StoryRules.Condition.class));
        ArrayList<StoryRules.Action> as = new ArrayList<>();
        for (StoryRules.Action action : c.actions()) as.add(Store.GSON.fromJson(Store.GSON.toJson(action), StoryRules.Action.class));
        ArrayList<StoryEffects.Effect> es = new ArrayList<>();
        for (StoryEffects.Effect effect : c.effects()) es.add(effect.copy());
        return new DialogueManager.Choice(c.text(), c.next(), c.dialogue(), c.command(), cs, as, es, c.once());
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        method_25420(g, mx, my, delta);
        super.method_25394(g, mx, my, delta);
        // Recomputes the same layout as method_25426 so the header and hint line up with the
        // buttons.
        int w = Math.min(520, field_22789 - 24);
        int x = (field_22789 - w) / 2;
        int y = Math.max(40, (field_22790 - 180) / 2);
        g.method_27534(field_22793, UiLanguage.text(error.isEmpty() ? "ЛОГИКА ВАРИАНТА ОТВЕТА" : error), field_22789 / 2, y + 4, error.isEmpty() ? 0xFFD9F4FF : 0xFFFF9999);
        g.method_27535(field_22793, UiLanguage.text("Условия скрывают ответ, пока они не выполнены."), x, y + 110, 0xFF8FA6B2);
    }

    @Override
    public void method_25419() {
        // Closing behaves like the back button: it returns to the parent and discards the edits.
        field_22787.method_1507(parent);
    }
}
