/*
 * Edits a scene's cutscene fog settings in place. The screen has a toggle for the override,
 * sliders for fog amount, visibility distance and fade-in and fade-out times, a button that copies
 * the current zone values from WhiteoutClient, and a save button. The sliders write straight into
 * the DirectorScene fields as they move. The toggle rebuilds every widget so its label and the
 * sliders' enabled state follow visualOverride. Closing normalizes the scene and saves it through
 * DirectorLibrary, and returns to the parent only when the save succeeds.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.client.WhiteoutClient;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DirectorVisualScreen extends class_437 {
    private final class_437 parent;
    private final DirectorScene scene;
    private int left;
    private int top;
    private int widthPanel;

    public DirectorVisualScreen(class_437 parent, DirectorScene scene) {
        super(UiLanguage.text("Director · Туман и видимость"));
        this.parent = parent;
        this.scene = scene;
    }

    @Override
    protected void method_25426() {
        widthPanel = Math.min(560, this.field_22789 - 24);
        left = (this.field_22789 - widthPanel) / 2;
        // Centres a block of widgets about 208 tall, never higher than 26px from the top.
        top = Math.max(26, (this.field_22790 - 208) / 2);
        this.method_37063(class_4185.method_46430(UiLanguage.text("Свой туман в катсцене: " + (scene.visualOverride ? "ВКЛ" : "ВЫКЛ")), b -> {
            scene.visualOverride = !scene.visualOverride;
            rebuild();
        }).method_46434(left, top, widthPanel, 20).method_46431());
        this.method_37063(slider(left, top + 26, widthPanel, "Туман", scene.fogAmount, v -> scene.fogAmount = (float) v, v -> Math.round(v * 100.0) + "%"));
        // The slider range 0..1 maps to 4..256 blocks. For example, a visibility of 130 sets the
        // slider to (130-4)/252 = 0.5, and moving the slider to 0.25 stores round(4+63) = 67.
        this.method_37063(slider(left, top + 52, widthPanel, "Видимость", (scene.fogVisibility - 4.0F) / 252.0F, v -> scene.fogVisibility = Math.round(4.0 + v * 252.0), v -> Math.round(4.0 + v * 252.0) + " бл."));
        // The slider covers 0..100 ticks. The label shows v*5 seconds, which is ticks/20; for
        // example, 50 ticks gives 0.5 and displays 2.5 s.
        this.method_37063(slider(left, top + 78, widthPanel, "Плавное включение", scene.fogFadeInTicks / 100.0, v -> scene.fogFadeInTicks = (int) Math.round(v * 100.0), v -> String.format(Locale.ROOT, "%.1f с", v * 5.0)));
        this.method_37063(slider(left, top + 104, widthPanel, "Плавное выключение", scene.fogFadeOutTicks / 100.0, v -> scene.fogFadeOutTicks = (int) Math.round(v * 100.0), v -> String.format(Locale.ROOT, "%.1f с", v * 5.0)));
        this.method_37063(class_4185.method_46430(UiLanguage.text("Взять текущие параметры зоны"), b -> {
            scene.fogAmount = WhiteoutClient.fogAmount;
            scene.fogVisibility = WhiteoutClient.viewDistance;
            // Turning the override on keeps the copied values in effect. The rebuild is needed
            // because each slider holds its own position and would otherwise still show the old
            // values.
            scene.visualOverride = true;
            rebuild();
        }).method_46434(left, top + 130, widthPanel, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("Сохранить и назад"), b -> this.method_25419())
                .method_46434(left, top + 160, widthPanel, 20).method_46431());
    }

    private class_357 slider(int x, int y, int w, String label, double value, DoubleConsumer apply, DoubleFunction<String> formatter) {
        // The starting value is clamped to 0..1, so a stored value outside the mapped range, such
        // as a visibility below 4, still places the handle at an end.
        return new class_357(x, y, w, 20, class_2561.method_43473(), Math.max(0.0, Math.min(1.0, value))) {
            {
                // The slider starts with an empty message, so the label is set right away. Sliders
                // are inactive while the override is off.
                this.method_25346();
                this.field_22763 = scene.visualOverride;
            }

            @Override protected void method_25346() { this.method_25355(UiLanguage.text(label + ": " + formatter.apply(this.field_22753))); }
            // Writes into the scene on every change; nothing is saved until the screen closes.
            @Override protected void method_25344() { apply.accept(this.field_22753); }
        };
    }

    private void rebuild() { this.method_37067(); this.method_25426(); }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_25420(g, mouseX, mouseY, delta);
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_27534(this.field_22793, UiLanguage.text("ТУМАН / ВИДИМОСТЬ КАТСЦЕНЫ"), this.field_22789 / 2, top - 16, 0xFFD9F4FF);
    }

    @Override
    public void method_25419() {
        // When the save fails, the screen stays open so the edits are not lost.
        scene.normalize();
        if (!DirectorLibrary.save(scene)) {
            Bridge.message("Director: не сохранено, проверь latest.log");
            return;
        }
        Bridge.message("Director: туман/видимость сохранены для " + scene.id);
        // With no parent, the default close behaviour is used instead.
        if (parent != null) this.field_22787.method_1507(parent); else super.method_25419();
    }
}
