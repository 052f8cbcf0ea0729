/*
 * Turns a saved dialogue script into Director data. bind saves a one-event scene with a wdlg_ id
 * to DirectorLibrary, creates an AREA, NPC or SIGNAL trigger for it through
 * DirectorTriggerManager, and saves and resets that trigger; it removes both records again if any
 * later step throws. playSimpleScene recognises such generated scenes by prefix and shape, opens
 * their dialogue through DialogueManager, and returns whether it handled the scene.
 */
package dev.whiteout.power;

import dev.whiteout.client.DialogueManager;
import dev.whiteout.client.director.DirectorLibrary;
import dev.whiteout.client.director.DirectorScene;
import dev.whiteout.client.director.DirectorTriggerManager;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_310;

public final class DialogueTriggers {
    private DialogueTriggers() {}

    public enum Kind { AREA, NPC, SIGNAL }

    /**
     * Every character outside letters, digits, underscore and hyphen becomes an underscore, and
     * the result is cut to 45 characters; clashes get _2, _3 and onward until DirectorLibrary.get
     * returns null, so "my dialog" gives wdlg_my_dialog, then wdlg_my_dialog_2.
     */
    private static String uniqueScene(String script) {
        String safe = script.replaceAll("[^a-zA-Z0-9_-]", "_");
        if (safe.length() > 45) safe = safe.substring(0, 45);
        String base = "wdlg_" + safe;
        String id = base;
        int n = 2;
        while (DirectorLibrary.get(id) != null) id = base + "_" + (n++);
        return id;
    }

    /**
     * Creates an internal one-event Director scene, binds a normal trigger to it,
     * and resets the trigger so it is immediately ready.
     */
    public static String bind(String script, Kind kind, class_310 client, int radius,
                              boolean once, class_1297 npc) {
        if (DialogueManager.findById(script) == null)
            throw new IllegalArgumentException("Сначала сохрани диалог");
        if (client == null || client.field_1724 == null || client.field_1687 == null)
            throw new IllegalStateException("Мир не загружен");
        if (kind == Kind.NPC && npc == null)
            throw new IllegalArgumentException("Наведись на NPC до открытия каталога");
        String scene = uniqueScene(script);
        DirectorScene draft = new DirectorScene();
        draft.id = scene;
        // The scene lasts 2 ticks while its one dialogue event at tick 0 gets 140, which
        // playSimpleScene raises to at least 80 when opening.
        draft.durationTicks = 2;
        draft.lockPlayer = false;
        draft.hideHud = false;
        draft.skippable = true;
        DirectorScene.Event dialogue = new DirectorScene.Event(
                0, DirectorScene.EventType.DIALOGUE, script, "", "");
        dialogue.durationTicks = 140;
        draft.events.add(dialogue);
        // A failed save throws before the try, so nothing exists yet to undo.
        if (!DirectorLibrary.save(draft)) throw new IllegalStateException("Не получилось сохранить сцену");

        DirectorTriggerManager.Trigger trigger = null;
        try {
        switch (kind) {
            case AREA -> {
                trigger = DirectorTriggerManager.createArea(scene, client);
                if (trigger != null) {
                    class_2338 p = client.field_1724.method_24515();
                    // Radius is clamped to 1..64 again; the box runs from position − r to position
                    // + r + 1 on each axis, so r = 3 at x = 10 gives x1 = 7 and x2 = 14.
                    int r = Math.max(1, Math.min(64, radius));
                    trigger.x1 = p.method_10263() - r; trigger.y1 = p.method_10264() - r; trigger.z1 = p.method_10260() - r;
                    trigger.x2 = p.method_10263() + r + 1; trigger.y2 = p.method_10264() + r + 1; trigger.z2 = p.method_10260() + r + 1;
                }
            }
            case NPC -> trigger = DirectorTriggerManager.createEntity(scene, npc);
            // The target puts the unsanitised script id after wdlg:, matching the text
            // DialogueTriggerScreen shows for SIGNAL.
            case SIGNAL -> { trigger = DirectorTriggerManager.createSignal(scene); if (trigger != null) trigger.target = "wdlg:" + script; }
        }
        if (trigger == null) throw new IllegalStateException("Не удалось создать триггер");
        trigger.once = once;
        trigger.enabled = true;
        trigger.delayTicks = 0;
        if (!DirectorTriggerManager.save(trigger))
            throw new IllegalStateException("Не удалось сохранить триггер");
        DirectorTriggerManager.resetCompleted(trigger.id);
        return trigger.id;
        } catch (RuntimeException error) {
            // Any RuntimeException after the scene save deletes the trigger, if one was created,
            // and the scene, then rethrows so the caller can show its message.
            if (trigger != null) DirectorTriggerManager.delete(trigger.id);
            DirectorLibrary.delete(scene);
            throw error;
        }
    }

    /** Opens a generated single-dialogue scene directly; returns whether the scene was handled. */
    public static boolean playSimpleScene(DirectorScene scene) {
        // Only wdlg_ scenes with exactly one event qualify; anything else returns false.
        if (scene == null || scene.id == null || !scene.id.startsWith("wdlg_")
                || scene.events == null || scene.events.size() != 1) return false;
        DirectorScene.Event event = scene.events.get(0);
        if (event == null || event.type != DirectorScene.EventType.DIALOGUE || event.value == null) return false;
        if (DialogueManager.findById(event.value) == null) return true; // Intercepted but never fall through.
        DialogueManager.openDirector(event.value, Math.max(80, event.durationTicks));
        return true;
    }
}
