/*
 * Builds a form that adds one actor event to a DirectorScene at a given tick. A cycling button
 * picks the event kind, text fields take the actor id, destination point, start, duration and
 * speed, and two helper buttons fill the id and point. On submit the seconds are converted to
 * ticks and the event is appended to scene.events and saved through DirectorLibrary; a failed save
 * removes it again, so the in-memory scene matches what was stored.
 */
package dev.whiteout.client.director;

import dev.whiteout.Zone;
import dev.whiteout.client.EasyNpcCompat;
import dev.whiteout.client.UiLanguage;

import net.minecraft.class_1297;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ActorEventScreen extends DirectorForm {
    /**
     * TYPES and LABELS are parallel arrays indexed by type, so they must keep the same length and
     * order: the button shows LABELS[type] and the event uses TYPES[type].
     */
    private static final DirectorScene.EventType[] TYPES = {
            DirectorScene.EventType.ACTOR_WALK, DirectorScene.EventType.ACTOR_RUN,
            DirectorScene.EventType.ACTOR_STOP, DirectorScene.EventType.ACTOR_WAIT,
            DirectorScene.EventType.ACTOR_FACE_POINT, DirectorScene.EventType.ACTOR_LOOK_PLAYER
    };
    private static final String[] LABELS = {"Идти в точку", "Бежать в точку", "Остановить", "Ждать",
            "Смотреть в точку", "Смотреть на игрока"};
    private final DirectorScene scene;
    /**
     * Only seeds the start field, at 20 ticks per second; tick 90 shows as 4.5.
     */
    private final int tick;
    /**
     * Starts at 0, so ACTOR_WALK is preselected, and method_25426 does not reset it.
     */
    private int type;
    private class_342 target;
    private class_342 point;
    private class_342 time;
    private class_342 speed;
    private class_342 duration;

    public ActorEventScreen(class_437 parent, DirectorScene scene, int tick) {
        super(parent, "Director · действие актёра");
        this.scene = scene; this.tick = tick;
    }

    @Override protected void method_25426() {
        layout();
        int gap = 6, half = (w - gap) / 2;
        int timeW = (w - gap * 2) / 3;
        method_37063(class_4185.method_46430(UiLanguage.text(LABELS[type]), b -> {
            // Wraps from the last index (5) back to 0.
            type = (type + 1) % TYPES.length;
            b.method_25355(UiLanguage.text(LABELS[type]));
        }).method_46434(x, 30, w, 20).method_46431());
        target = field(x, 65, w, "UUID актёра", "");
        point = field(x, 100, w, "Точка назначения X Y Z", field_22787.field_1724.method_23317() + " "
                + field_22787.field_1724.method_23318() + " " + field_22787.field_1724.method_23321());
        time = field(x, 135, timeW, "Старт, сек", String.valueOf(tick / 20F));
        duration = field(x + timeW + gap, 135, timeW, "Лимит/ждать, сек", "30");
        speed = field(x + (timeW + gap) * 2, 135, timeW, "Скорость 0.1–2", "1");
        button(x, 162, half, "Выбранный NPC", () -> {
            class_1297 entity = EasyNpcCompat.rememberedNpc();
            // If no NPC is remembered, field_22787.field_1692 is tried; with neither, the button
            // throws instead of filling the field.
            if (entity == null) entity = field_22787.field_1692;
            if (entity == null) throw new IllegalArgumentException("Сначала выбери NPC");
            target.method_1852(entity.method_5845());
        });
        button(x + half + gap, 162, half, "Точка = моя позиция", () -> point.method_1852(field_22787.field_1724.method_23317() + " "
                + field_22787.field_1724.method_23318() + " " + field_22787.field_1724.method_23321()));
        button(x, field_22790 - 28, half, "Добавить событие", () -> {
            double start = number(time), wait = number(duration);
            // Both values are in seconds; 1800 s is 36000 ticks.
            if (start < 0 || start > 1800 || wait < 0 || wait > 600) throw new IllegalArgumentException("Старт 0–1800 сек, длительность 0–600 сек");
            // Seconds become ticks by rounding, so 4.5 s gives tick 90.
            DirectorScene.Event event = new DirectorScene.Event((int) Math.round(start * 20), TYPES[type], "",
                    target.method_1882().trim(), "");
            // The point field is parsed whatever type is selected.
            double[] position = Zone.parseCorner(point.method_1882());
            event.x = position[0]; event.y = position[1]; event.z = position[2];
            event.speed = (float) number(speed);
            // The wait limit is stored as ticks in amount; the default 30 s gives 600.
            event.amount = (int) Math.round(wait * 20);
            event.normalize();
            scene.events.add(event);
            // Removing the event on a failed save keeps the scene list in step with the saved
            // copy.
            if (!DirectorLibrary.save(scene)) { scene.events.remove(event); throw new IllegalArgumentException("Событие не сохранено"); }
            method_25419();
        });
        button(x + half + gap, field_22790 - 28, half, "Отмена", this::method_25419);
    }
}
