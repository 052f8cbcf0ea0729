/*
 * Intercepts dialogue screens. When a script has lines but no auto-replies or choices, it plays
 * them one at a time as an overlay drawn on the HUD instead of opening the screen. All state is
 * static: a queue of lines, the line now showing with a DialogueScreen used only for drawing, a
 * tick countdown, and the client instance that owns them. tick() must be called every client tick
 * to advance the queue, and register() hooks the HUD drawing once. DialogueScreen's private script
 * and entity fields are read through reflection.
 */
package dev.whiteout.power;

import dev.whiteout.client.DialogueManager;
import dev.whiteout.client.DialogueScreen;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class StoryDialogueHud {
    private static final ArrayDeque<Entry> QUEUE = new ArrayDeque<>();
    private static Entry current;
    private static DialogueScreen display;
    private static class_310 owner;
    private static int remaining;
    private static int lastWidth = -1;
    private static int lastHeight = -1;
    private static boolean registered;

    /**
     * Looked up when the class loads; if DialogueScreen lacks either field, class initialization
     * fails with an IllegalStateException.
     */
    private static final Field SCRIPT = field("script");
    private static final Field ENTITY = field("entity");

    private static Field field(String name) {
        try {
            Field field = DialogueScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Whiteout DialogueScreen changed: " + name, exception);
        }
    }

    private record Entry(DialogueManager.Line line, class_1297 entity, String id, List<String> npcUuids) {}

    private StoryDialogueHud() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        HudRenderCallback.EVENT.register((ctx, counter) -> {
            class_310 mc = class_310.method_1551();
            // Draws only while no other screen is open, with the mouse position far off-screen so
            // nothing in the overlay reacts to hover.
            if (display != null && owner == mc && mc.field_1687 != null && mc.field_1724 != null && mc.field_1755 == null) {
                resizeIfNeeded(mc);
                display.method_25394(ctx, -999, -999, counter.method_60637(false));
            }
        });
    }

    // Dialogue without replies or choices is queued and shown line by line as a HUD overlay instead of a screen.
    public static void route(class_310 mc, class_437 screen) {
        if (!(screen instanceof DialogueScreen dialog)) {
            mc.method_1507(screen);
            return;
        }
        try {
            DialogueManager.Script script = (DialogueManager.Script) SCRIPT.get(dialog);
            class_1297 entity = (class_1297) ENTITY.get(dialog);
            // Scripts that are null, empty or contain any interaction open as an ordinary screen.
            if (script == null || script.lines().isEmpty() || hasInteraction(script)) {
                mc.method_1507(screen);
                return;
            }
            // Entries owned by a different client instance are dropped before new lines are
            // queued.
            if (owner != null && owner != mc) clear();
            owner = mc;
            for (DialogueManager.Line line : script.lines()) {
                QUEUE.addLast(new Entry(line, entity, script.id(), script.npcUuids()));
            }
            if (current == null && mc.field_1724 != null && mc.field_1687 != null) next(mc);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            mc.method_1507(screen);
        }
    }

    private static boolean hasInteraction(DialogueManager.Script script) {
        for (DialogueManager.Line line : script.lines()) {
            if (line.autoReply() != null || !line.choices().isEmpty()) return true;
        }
        return false;
    }

    private static void next(class_310 mc) {
        current = QUEUE.pollFirst();
        if (current == null) {
            display = null;
            remaining = 0;
            return;
        }
        // Each queued line is wrapped in its own one-line script, so the screen shows only that
        // line.
        DialogueManager.Script one = new DialogueManager.Script(current.id, List.of(), List.of(), List.of(current.line));
        StoryPortraits.hintNpc(current.line.speaker(), current.npcUuids);
        display = new DialogueScreen(one, current.entity, 32767);
        display.method_25423(mc, mc.method_22683().method_4486(), mc.method_22683().method_4502());
        lastWidth = mc.method_22683().method_4486();
        lastHeight = mc.method_22683().method_4502();
        // Display time in ticks grows with text length: a 20-character line stays 21 / 2 + 55 = 65
        // ticks.
        remaining = Math.max(50, (current.line.text().length() + 1) / 2 + 55);
    }

    public static void tick(class_310 mc) {
        if (mc.field_1687 == null || mc.field_1724 == null) {
            clear();
            return;
        }
        if (owner != null && owner != mc) {
            clear();
            return;
        }
        if (current == null && !QUEUE.isEmpty() && mc.field_1755 == null) next(mc);
        if (display == null || current == null) return;
        // While another screen is open the countdown is paused, not run.
        if (mc.field_1755 != null) return;
        resizeIfNeeded(mc);
        display.method_25393();
        if (--remaining <= 0) {
            String finishedId = current.id;
            next(mc);
            // The dialogue session is reset only when the queue runs dry after a line from the
            // currently active script.
            if (current == null && finishedId.equals(DialogueManager.activeId())) {
                DialogueManager.resetSession();
            }
        }
    }

    private static void resizeIfNeeded(class_310 mc) {
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();
        // Re-runs the overlay layout only when the scaled window size differs from the last size
        // applied.
        if (display != null && (width != lastWidth || height != lastHeight)) {
            display.method_25410(mc, width, height);
            lastWidth = width;
            lastHeight = height;
        }
    }

    public static void clear() {
        QUEUE.clear();
        current = null;
        display = null;
        owner = null;
        remaining = 0;
        lastWidth = -1;
        lastHeight = -1;
        // An empty speaker and list clear the portrait hint set by next().
        StoryPortraits.hintNpc("", List.of());
    }
}
