/*
 * Builds the scene tools menu. Each button opens a sub-screen that takes this menu as its parent
 * and receives the same DirectorScene object, so edits made there change the scene the editor
 * holds. The tick given at construction goes only to the actor event screen. RecorderScreen
 * collects the processing mode, POV bob flag and free-camera speed, then asks DirectorRecorder to
 * start a take; a false result is shown through the form's error text.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.UiLanguage;

import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public final class DirectorToolsScreen extends DirectorForm {
    private final DirectorScene scene;
    private final DirectorEditorScreen editor;
    private final int tick;

    public DirectorToolsScreen(DirectorEditorScreen parent, DirectorScene scene, int tick) {
        super(parent, "Director 2 · " + scene.id);
        this.editor = parent;
        this.scene = scene;
        this.tick = tick;
    }

    @Override
    protected void method_25426() {
        layout();
        button(x, 32, w, "Записать свободную камеру", () -> field_22787.method_1507(new RecorderScreen(this, scene, true)));
        button(x, 58, w, "Записать Player POV", () -> field_22787.method_1507(new RecorderScreen(this, scene, false)));
        button(x, 84, w, "LookAt · цель камеры", () -> field_22787.method_1507(new LookAtScreen(this, scene)));
        button(x, 110, w, "Действие NPC / актёра", () -> field_22787.method_1507(new ActorEventScreen(this, scene, tick)));
        button(x, 136, w, "Список событий · удалить", () -> field_22787.method_1507(new DirectorEventsScreen(this, scene)));
        // Retries saving a take that DirectorRecorder still holds as pending; with none pending it
        // only sets the error message.
        button(x, 162, w, "Повторить сохранение дубля", () -> {
            if (DirectorRecorder.hasPending())
                DirectorRecorder.savePending(true);
            else error = "Несохранённых дублей нет";
        });
        button(x, 188, w, "Checkpoints · начать отсюда", () -> field_22787.method_1507(new CheckpointScreen(this)));
        button(x, field_22790 - 28, w, "Назад", this::method_25419);
    }

    private static final class RecorderScreen extends DirectorForm {
        private final DirectorScene scene;
        private final boolean free;
        private CameraTracks.Processing processing;
        private boolean bob = true;
        private class_342 speed;
        RecorderScreen(DirectorToolsScreen parent, DirectorScene scene, boolean free) {
            super(parent, free ? "Запись свободной камеры" : "Запись от первого лица");
            this.scene = scene; this.free = free;
            // Free-camera takes default to CINEMATIC processing and POV takes to RAW; the first
            // button lets the player cycle the mode.
            processing = free ? CameraTracks.Processing.CINEMATIC : CameraTracks.Processing.RAW;
        }
        @Override protected void method_25426() {
            layout();
            method_37063(class_4185.method_46430(UiLanguage.text("Обработка: " + processing), b -> {
                // Advances by ordinal and wraps back to the first constant after the third, then
                // relabels the button to match the new mode.
                processing = CameraTracks.Processing.values()[(processing.ordinal() + 1) % 3];
                b.method_25355(UiLanguage.text("Обработка: " + processing));
            }).method_46434(x, 35, w, 20).method_46431());
            // The bob toggle is shown and passed to DirectorRecorder.start for both free-camera
            // and POV takes.
            method_37063(class_4185.method_46430(UiLanguage.text("Покачивание POV: " + (bob ? "ДА" : "НЕТ")), b -> {
                bob = !bob;
                b.method_25355(UiLanguage.text("Покачивание POV: " + (bob ? "ДА" : "НЕТ")));
            }).method_46434(x, 61, w, 20).method_46431());
            // The speed text is parsed and checked only when the start button is pressed.
            speed = field(x, 101, w, "Скорость свободной камеры, блоков/сек", "5");
            button(x, 136, w, "Начать новый дубль · F8 завершить", () -> {
                float value = (float) number(speed);
                // Speeds outside 0.2..20 throw here, before DirectorRecorder is called.
                if (value < .2 || value > 20) throw new IllegalArgumentException("Скорость 0.2–20");
                // A false result from start is reported through error rather than thrown.
                if (!DirectorRecorder.start(scene, free, processing, bob, value))
                    error = "Запись не начата: нужен креатив, без активной сцены";
            });
            button(x, field_22790 - 28, w, "Назад", this::method_25419);
        }
        /**
         * Draws the form first, then two hint lines below the start button; the first hint depends
         * on whether the take is free-camera or POV.
         */
        @Override public void method_25394(class_332 g, int mx, int my, float delta) {
            super.method_25394(g, mx, my, delta);
            g.method_25303(field_22793, UiLanguage.tr(free ? "WASD · Space/Shift · спринт: быстрее" : "Иди и осматривайся обычным способом"), x, 169, 0xFFB7CBD4);
            g.method_25303(field_22793, UiLanguage.tr("F8: сохранить · F9: отменить · лимит 5 мин"), x, 184, 0xFFB7CBD4);
        }
    }
}
