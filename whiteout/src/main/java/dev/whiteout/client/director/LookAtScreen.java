/*
 * Edits a scene's Look At camera settings on a detached copy and writes them back only when saving
 * succeeds. The toggle and cycle buttons change the copy directly, and the helper buttons fill the
 * target and point fields from the game. Save parses every text field into the copy, normalizes
 * it, swaps it into the scene and asks DirectorLibrary to persist it, putting the previous
 * settings back if that fails.
 */
package dev.whiteout.client.director;

import dev.whiteout.Store;
import dev.whiteout.Zone;
import dev.whiteout.client.EasyNpcCompat;
import dev.whiteout.client.UiLanguage;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Editor for a director scene's Look At camera settings. */
public final class LookAtScreen extends DirectorForm {
    private final DirectorScene scene;
    private final DirectorScene.LookAt draft;
    private class_342 target;
    private class_342 point;
    private class_342 offset;
    private class_342 strength;
    private class_342 smooth;

    public LookAtScreen(class_437 parent, DirectorScene scene) {
        super(parent, "LookAt · слежение камеры");
        this.scene = scene;
        // A GSON round-trip copy, so edits and Cancel never touch scene.lookAt until Save swaps
        // the copy in.
        this.draft = Store.GSON.fromJson(Store.GSON.toJson(scene.lookAt), DirectorScene.LookAt.class);
    }

    @Override
    protected void method_25426() {
        layout();
        // Two columns with a 6-pixel gap, using the x and w set by layout(); for example, w = 300
        // gives half = 147, and the right column starts at x + 153.
        int half = (w - 6) / 2;
        this.method_37063(class_4185.method_46430(UiLanguage.text(draft.enabled ? "Включено" : "Выключено"), b -> {
            draft.enabled = !draft.enabled;
            b.method_25355(UiLanguage.text(draft.enabled ? "Включено" : "Выключено"));
        }).method_46434(x, 30, half, 20).method_46431());
        this.method_37063(class_4185.method_46430(UiLanguage.text("Цель: " + draft.type), b -> {
            // Steps through the first three LookTarget constants and wraps from the third back to
            // the first.
            draft.type = DirectorScene.LookTarget.values()[(draft.type.ordinal() + 1) % 3];
            b.method_25355(UiLanguage.text("Цель: " + draft.type));
        }).method_46434(x + half + 6, 30, half, 20).method_46431());
        target = field(x, 65, half, "UUID видимой сущности / NPC", draft.target);
        button(x + half + 6, 65, half, "Взять выбранного NPC", () -> {
            class_1297 npc = EasyNpcCompat.rememberedNpc();
            // Without a remembered NPC it falls back to the client's field_1692 entity; if both
            // are null it throws instead of leaving the field empty.
            if (npc == null) npc = field_22787.field_1692;
            if (npc == null) throw new IllegalArgumentException("Сначала ПКМ по NPC или наведи на сущность");
            target.method_1852(npc.method_5845());
        });
        point = field(x, 100, half, "Точка X Y Z", draft.x + " " + draft.y + " " + draft.z);
        button(x + half + 6, 100, half, "Точка = позиция глаз", () -> {
            class_243 p = field_22787.field_1724.method_33571();
            point.method_1852(p.field_1352 + " " + p.field_1351 + " " + p.field_1350);
        });
        offset = field(x, 135, w, "Смещение цели X Y Z", draft.offsetX + " " + draft.offsetY + " " + draft.offsetZ);
        // Strength is kept as a fraction and shown as a percent, so 0.75 displays as "75.0", and
        // Save divides the typed number by 100 again.
        strength = field(x, 170, half, "Сила 0–100%", (draft.strength * 100f) + "");
        smooth = field(x + half + 6, 170, half, "Плавность 0–5 сек", draft.smoothing + "");
        button(x, field_22790 - 28, half, "Сохранить", () -> {
            // Both coordinate fields are parsed before anything is assigned, so a bad point or
            // offset throws before the scene changes.
            var p = Zone.parseCorner(point.method_1882()); var o = Zone.parseCorner(offset.method_1882());
            draft.x = p[0]; draft.y = p[1]; draft.z = p[2]; draft.offsetX = o[0]; draft.offsetY = o[1]; draft.offsetZ = o[2];
            draft.target = target.method_1882().trim(); draft.strength = (float) number(strength) / 100f; draft.smoothing = (float) number(smooth);
            draft.normalize(); var old = scene.lookAt; scene.lookAt = draft;
            // If persisting fails, the scene gets its old settings object back, so the in-memory
            // scene matches what is stored.
            if (!DirectorLibrary.save(scene)) { scene.lookAt = old; throw new IllegalArgumentException("Сохранение не удалось"); }
            method_25419();
        });
        button(x + half + 6, field_22790 - 28, half, "Отмена", this::method_25419);
    }
}
