/*
 * Shows a scripted conversation as a column of chat bubbles, where the current line types out two
 * characters per tick and finished lines move into a history of at most eight bubbles. The player
 * completes or advances a line with keys, or picks from numbered choices with digit keys or
 * clicks. Choices are filtered by story conditions and once-only keys, committed through
 * StoryRuntime, may run effects, and then route to a command, another script or a line index.
 * Lines with an auto reply answer themselves after a delay. A positive director hold turns the
 * screen into a non-interactive overlay that closes itself once the line is fully shown and the
 * hold has elapsed.
 */
package dev.whiteout.client;

import dev.whiteout.StoryRules;
import dev.whiteout.client.director.DirectorPlayer;
import dev.whiteout.client.director.DirectorTriggerManager;
import dev.whiteout.power.StoryPortraits;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class DialogueScreen extends class_437 {
    private final DialogueManager.Script script;
    private final class_1297 entity;
    /**
     * Finished script lines and player replies, oldest first; trimHistory drops from the front so
     * at most eight remain.
     */
    private final List<Bubble> history = new ArrayList<>();
    /**
     * Click targets rebuilt on every render by drawChoices, so a mouse click tests exactly the
     * rows that were last drawn.
     */
    private final List<ChoiceBox> choiceBoxes = new ArrayList<>();
    private int lineIndex;
    /**
     * Count of characters of the current line already revealed; reaching the full text length
     * unlocks advancing, choices, the auto-reply countdown and the director hold.
     */
    private int visibleChars;
    /**
     * Grows by two per tick and caps visibleChars, which gives a typing speed of two characters
     * per tick.
     */
    private int ticks;
    /**
     * Counts ticks only after the text is complete, compared against the auto reply's delay.
     */
    private int autoReplyTicks;
    /**
     * Keeps an auto reply from firing more than once for the same line.
     */
    private boolean autoReplyTriggered;
    private boolean started;
    /**
     * Clamped to zero or more in the constructor; any positive value makes the screen an overlay
     * for its whole lifetime.
     */
    private final int directorHoldTicks;
    private int directorHoldElapsed;

    public DialogueScreen(DialogueManager.Script script, class_1297 entity) {
        // A hold of zero gives the normal interactive dialogue.
        this(script, entity, 0);
    }

    public DialogueScreen(DialogueManager.Script script, class_1297 entity, int directorHoldTicks) {
        super(UiLanguage.text(script.id()));
        this.script = script;
        this.entity = entity;
        this.directorHoldTicks = Math.max(0, directorHoldTicks);
    }

    public boolean directorOverlay() {
        return directorHoldTicks > 0;
    }

    @Override
    protected void method_25426() {
        // Guarded so a repeated call does not restart the current line or resend its radio
        // message.
        if (!started) {
            started = true;
            startCurrentLine();
        }
    }

    private DialogueManager.Line currentLine() {
        if (script.lines().isEmpty()) return null;
        // The index is clamped into range, so an out-of-range lineIndex shows the first or last
        // line instead of throwing; null is returned only for an empty script.
        return script.lines().get(class_3532.method_15340(lineIndex, 0, script.lines().size() - 1));
    }

    private void startCurrentLine() {
        // Resets every per-line counter so a new line types from zero and gets a fresh auto-reply
        // delay and director hold.
        visibleChars = 0;
        ticks = 0;
        autoReplyTicks = 0;
        autoReplyTriggered = false;
        directorHoldElapsed = 0;
        DialogueManager.Line line = currentLine();
        // Radio lines reach RadioManager once, when the line starts, not when it finishes typing.
        if (line != null && line.radio()) {
            RadioManager.receive(line.channel(), line.speaker(), line.text());
        }
    }

    private void logCurrentLine() {
        DialogueManager.Line line = currentLine();
        if (line == null) return;
        // The logged bubble carries the full text, not the typed prefix shown so far.
        history.add(new Bubble(line.speaker(), line.text(), line.avatar(), line.color(), false, line.radio()));
        trimHistory();
    }

    private void finishTyping() {
        DialogueManager.Line line = currentLine();
        if (line == null) return;
        visibleChars = line.text().length();
        // Raising ticks as well keeps the next tick from shrinking visibleChars back to a partial
        // prefix.
        ticks = Math.max(ticks, visibleChars);
    }

    private void advance() {
        DialogueManager.Line line = currentLine();
        // An empty script has no line, so any advance closes the screen.
        if (line == null) {
            this.method_25419();
            return;
        }

        // A press while the text is still typing only completes it; a second press is needed to
        // move on.
        if (visibleChars < line.text().length()) {
            finishTyping();
            return;
        }
        // Lines waiting on an auto reply or showing at least one choice cannot be skipped; if
        // every choice is hidden, the line advances like a plain one.
        if (line.autoReply() != null || !visibleChoiceIndices(line).isEmpty()) return;

        logCurrentLine();
        // Past the last line moveTo closes the screen.
        moveTo(lineIndex + 1, "");
    }

    private void choose(int index) {
        DialogueManager.Line line = currentLine();
        if (line == null) return;
        // Same gate as the input handlers: choices only count once the text is complete and the
        // line has no auto reply.
        if (visibleChars < line.text().length() || line.autoReply() != null) return;
        if (index < 0 || index >= line.choices().size()) return;

        DialogueManager.Choice choice = line.choices().get(index);
        if (!choiceAvailable(index, choice)) return;
        // Effects are checked before anything is committed, so a failed preflight leaves history
        // and story state untouched.
        if (!StoryEffects.preflight(choice.effects())) return;
        String key = choiceKey(index);
        // Only once-only choices or those with conditions or actions go through
        // StoryRuntime.commit under choiceKey; a refused commit aborts the choice.
        boolean needsCommit = choice.once() || !choice.conditions().isEmpty() || !choice.actions().isEmpty();
        if (needsCommit && !StoryRuntime.commit(key, choice.once(), choice.conditions(), choice.actions())) return;
        logCurrentLine();
        showPlayerReply(line, choice.text());
        // Read before the effects run; a blocking effect leaves the screen on this line and skips
        // the reply routing below.
        boolean blocking = StoryEffects.hasBlocking(choice.effects());
        if (!choice.effects().isEmpty() && !StoryEffects.run(choice.effects())) return;
        if (blocking) return;
        executeReply(choice.command(), choice.dialogue(), choice.next());
    }

    private void triggerAutoReply() {
        DialogueManager.Line line = currentLine();
        // autoReplyTriggered makes this fire at most once per line even though ticks keep
        // arriving.
        if (line == null || line.autoReply() == null || autoReplyTriggered) return;

        autoReplyTriggered = true;
        DialogueManager.AutoReply reply = line.autoReply();
        logCurrentLine();
        showPlayerReply(line, reply.text());
        executeReply(reply.command(), reply.dialogue(), reply.next());
    }

    private void showPlayerReply(DialogueManager.Line line, String text) {
        // The reply bubble is outgoing, drawn on the right with a fixed colour, and inherits the
        // radio flag of the line it answers.
        history.add(new Bubble("Вы", text, "Я", 0xFF9DD8E8, true, line.radio()));
        trimHistory();
        if (line.radio()) RadioManager.send(line.channel(), text);
    }

    private void executeReply(String commandValue, String dialogueValue, int nextValue) {
        // Commands need a client and a player; dialogue and line routing below still run when
        // there is no command.
        if (commandValue != null && !commandValue.isBlank() && field_22787 != null && field_22787.field_1724 != null) {
            String command = commandValue.trim();
            // The prefix test ignores case, so "Cutscene: intro " yields scene id "intro"; a blank
            // id falls through and the whole text is sent as a chat command.
            if (command.regionMatches(true, 0, "cutscene:", 0, "cutscene:".length())) {
                String sceneId = command.substring("cutscene:".length()).trim();
                if (!sceneId.isBlank()) {
                    // Closes this screen before handing control to the director, so no dialogue or
                    // line routing follows.
                    field_22787.method_1507(null);
                    DirectorPlayer.play(sceneId);
                    return;
                }
            }
            if (command.regionMatches(true, 0, "director_signal:", 0, "director_signal:".length())) {
                String signal = command.substring("director_signal:".length()).trim();
                if (!signal.isBlank()) {
                    field_22787.method_1507(null);
                    DirectorTriggerManager.signal(signal);
                    return;
                }
            }
            // A leading slash is stripped before sending; after a plain command, dialogue and line
            // routing still happen.
            if (command.startsWith("/")) command = command.substring(1);
            if (!command.isBlank()) field_22787.field_1724.field_3944.method_45730(command);
        }

        if (dialogueValue != null && !dialogueValue.isBlank()) {
            // An unknown script id falls through to line routing instead of closing.
            DialogueManager.Script nextScript = DialogueManager.findById(dialogueValue);
            if (nextScript != null) {
                // The new screen starts at line zero with empty history and no director hold.
                field_22787.method_1507(new DialogueScreen(nextScript, entity));
                return;
            }
        }

        int next = nextValue >= 0 ? nextValue : lineIndex + 1;
        moveTo(next, dialogueValue);
    }

    private void moveTo(int next, String ignoredDialogue) {
        // Any index outside the script closes the screen, which is how a conversation ends.
        if (next >= 0 && next < script.lines().size()) {
            lineIndex = next;
            startCurrentLine();
        } else {
            this.method_25419();
        }
    }

    private void trimHistory() {
        while (history.size() > 8) history.remove(0);
    }

    @Override
    public void method_25393() {
        DialogueManager.Line line = currentLine();
        if (line == null) return;
        ticks += 2;
        visibleChars = Math.min(line.text().length(), ticks);
        if (directorOverlay()) {
            // In overlay mode the hold counter starts only once the text is complete: with a hold
            // of 40 and a 30-character line, typing finishes on tick 15 and the screen closes on
            // tick 54.
            if (visibleChars >= line.text().length() && ++directorHoldElapsed >= this.directorHoldTicks) {
                this.method_25419();
            }
            return;
        }
        if (visibleChars >= line.text().length() && line.autoReply() != null && !autoReplyTriggered) {
            autoReplyTicks++;
            // The delay counts from the first tick the text is complete; a delay of zero or less
            // fires on that same tick.
            if (autoReplyTicks >= Math.max(0, line.autoReply().delayTicks())) triggerAutoReply();
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        DialogueManager.Line line = currentLine();

        // Key 256 closes the screen before any other check, even in overlay mode.
        if (keyCode == 256) {
            this.method_25419();
            return true;
        }

        // The overlay consumes every other key so the player cannot advance or choose.
        if (directorOverlay()) {
            return true;
        }

        if (line != null && visibleChars >= line.text().length() && line.autoReply() == null && !line.choices().isEmpty()) {
            // Keys 49 to 57 give visible indices 0 to 8, counted among shown choices only, so
            // numbering matches the labels drawChoices draws even when some choices are hidden.
            if (keyCode >= 49 && keyCode <= 57) {
                int visibleIndex = keyCode - 49;
                List<Integer> choices = visibleChoiceIndices(line);
                if (visibleIndex < choices.size()) {
                    choose(choices.get(visibleIndex));
                    return true;
                }
            }
        }

        // These keys complete typing or advance; on a line with choices they only complete typing.
        if (keyCode == 257 || keyCode == 335 || keyCode == 32) {
            advance();
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Clicks are consumed in overlay mode, where no choice rows are drawn.
        if (directorOverlay()) return true;
        if (button == 0) {
            // Boxes come from the last render, so a click chooses the row under the cursor using
            // its raw choice index.
            for (ChoiceBox box : choiceBoxes) {
                if (box.contains(mouseX, mouseY)) {
                    choose(box.index());
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No full-screen dim here.
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        DialogueManager.Line line = currentLine();
        if (line == null) {
            this.method_25419();
            return;
        }

        choiceBoxes.clear();

        int screenW = g.method_51421();
        int screenH = g.method_51443();
        int maxBubbleW = Math.min(430, Math.max(220, screenW - 36));
        // Room above the bubbles reserved for choice rows, 24 pixels each, only when choices will
        // actually be drawn.
        int choiceArea = directorOverlay() || visibleChars < line.text().length() || line.autoReply() != null ? 0 : visibleChoiceIndices(line).size() * 24;
        int bottom = screenH - 92 - choiceArea;
        int centerX = screenW / 2;

        List<RenderBubble> render = new ArrayList<>();
        for (Bubble bubble : history) render.add(measureBubble(bubble, maxBubbleW));
        String shown = line.text().substring(0, Math.min(visibleChars, line.text().length()));
        Bubble current = new Bubble(line.speaker(), shown, line.avatar(), line.color(), false, line.radio());
        render.add(measureBubble(current, maxBubbleW));

        // At least 100 pixels are kept for bubbles even on very short screens.
        int available = Math.max(100, bottom - 28);
        int used = 0;
        int start = render.size() - 1;
        // Walks from the newest bubble back, adding each height plus 7 pixels of spacing until the
        // next would overflow; the current line is always kept even when it alone overflows.
        for (; start >= 0; start--) {
            int needed = render.get(start).height() + 7;
            if (used + needed > available && start < render.size() - 1) break;
            used += needed;
        }
        // After a break start points at the first bubble that did not fit, and after a full walk
        // it is -1, so the increment yields the first bubble to draw in both cases.
        start++;
        // The spacing is subtracted once, so the last bubble's bottom edge lands exactly on
        // bottom.
        int y = bottom - used + 7;
        for (int i = start; i < render.size(); i++) {
            RenderBubble rb = render.get(i);
            drawBubble(g, rb, centerX, y);
            y += rb.height() + 7;
        }

        if (directorOverlay()) {
            // No hints while the director overlay is shown.
        } else if (visibleChars >= line.text().length() && line.autoReply() != null) {
            int remain = Math.max(0, line.autoReply().delayTicks() - autoReplyTicks);
            // The hint changes once eight or fewer ticks remain before the auto reply fires.
            String hint = remain > 8 ? "..." : "Ответ...";
            g.method_27534(this.field_22793, UiLanguage.text(hint), centerX, screenH - 84, 0xFF9AABB5);
        } else if (visibleChars >= line.text().length() && !visibleChoiceIndices(line).isEmpty()) {
            drawChoices(g, line, centerX, screenH - 86 - visibleChoiceIndices(line).size() * 24, mouseX, mouseY);
        } else if (visibleChars >= line.text().length()) {
            // On the last line the hint says Enter ends the dialogue, since advancing there closes
            // the screen.
            String hint = lineIndex + 1 >= script.lines().size() ? "Enter — закончить" : "Enter / Space — дальше";
            g.method_27534(this.field_22793, UiLanguage.text(hint), centerX, screenH - 84, 0xFF9AABB5);
        }

        super.method_25394(g, mouseX, mouseY, delta);
    }

    private RenderBubble measureBubble(Bubble bubble, int maxBubbleW) {
        int avatar = 34;
        // Text wraps to the bubble width minus 34 for the avatar and 30 of padding, never narrower
        // than 90 pixels.
        int innerMax = Math.max(90, maxBubbleW - avatar - 30);
        List<class_5481> lines = this.field_22793.method_1728(UiLanguage.text(bubble.text()), innerMax);
        // Width is at least the speaker name or 80 pixels, whichever is larger.
        int textW = Math.max(this.field_22793.method_1727(bubble.speaker()), 80);
        for (class_5481 ordered : lines) {
            textW = Math.max(textW, this.field_22793.method_30880(ordered));
        }
        int width = Math.min(maxBubbleW, Math.max(170, avatar + 26 + textW));
        // Height is 20 plus 10 per wrapped line with a floor of 44, so the 32-pixel avatar always
        // fits; three lines give 50.
        int height = Math.max(44, 20 + Math.max(1, lines.size()) * 10);
        return new RenderBubble(bubble, lines, width, height);
    }

    private void drawBubble(class_332 g, RenderBubble rb, int centerX, int y) {
        Bubble bubble = rb.bubble();
        int x = bubble.outgoing() ? centerX + 18 : centerX - rb.width() - 18;
        // A bubble too wide for its half of the screen is centred instead, then clamped to stay 10
        // pixels from both edges.
        if (rb.width() > centerX - 26) x = centerX - rb.width() / 2;
        x = class_3532.method_15340(x, 10, this.field_22789 - rb.width() - 10);

        int bg = bubble.outgoing() ? 0xE0142029 : 0xE00B1017;
        g.method_25294(x, y, x + rb.width(), y + rb.height(), bg);
        g.method_25294(x, y, x + 3, y + rb.height(), bubble.color());

        int avatarSize = 32;
        int avatarX = bubble.outgoing() ? x + rb.width() - avatarSize - 7 : x + 7;
        int textX = bubble.outgoing() ? x + 10 : x + avatarSize + 16;
        int textRight = bubble.outgoing() ? avatarX - 7 : x + rb.width() - 8;

        g.method_25294(avatarX, y + 6, avatarX + avatarSize, y + 6 + avatarSize, 0xFF202A35);
        g.method_25294(avatarX + 2, y + 8, avatarX + avatarSize - 2, y + 4 + avatarSize, bubble.color());
        // Only the first character of the avatar string is passed on, with "?" for a missing or
        // blank one.
        String avatar = bubble.avatar() == null || bubble.avatar().isBlank() ? "?" : bubble.avatar().substring(0, 1);
        StoryPortraits.drawAvatar(g, this.field_22793, avatar, avatarX + avatarSize / 2, y + 17, 0xFFFFFFFF, bubble, entity, avatarX, y + 6);

        String speaker = bubble.radio() ? "[РАЦИЯ] " + bubble.speaker() : bubble.speaker();
        g.method_27535(this.field_22793, UiLanguage.text(speaker), textX, y + 6, bubble.color());
        int ty = y + 19;
        int maxWidth = Math.max(40, textRight - textX);
        // Text is rewrapped to the drawn text width, and the loop stops before any line would
        // cross the bubble's bottom padding.
        List<class_5481> wrapped = this.field_22793.method_1728(UiLanguage.text(bubble.text()), maxWidth);
        for (int i = 0; i < wrapped.size() && ty + i * 10 < y + rb.height() - 5; i++) {
            g.method_35720(this.field_22793, wrapped.get(i), textX, ty + i * 10, 0xFFF1F5F7);
        }
    }

    private void drawChoices(class_332 g, DialogueManager.Line line, int centerX, int startY, int mouseX, int mouseY) {
        // Rows are between 210 and 390 pixels wide, shrinking with the screen width.
        int boxW = Math.min(390, Math.max(210, this.field_22789 - 70));
        int x = centerX - boxW / 2;
        List<Integer> visible = visibleChoiceIndices(line);
        for (int row = 0; row < visible.size(); row++) {
            int actual = visible.get(row);
            DialogueManager.Choice choice = line.choices().get(actual);
            int y = startY + row * 24;
            boolean hover = mouseX >= x && mouseX <= x + boxW && mouseY >= y && mouseY <= y + 20;
            g.method_25294(x, y, x + boxW, y + 20, hover ? 0xEE263743 : 0xDD111A22);
            g.method_25294(x, y, x + 2, y + 20, hover ? 0xFFB8E6F1 : 0xFF7897A5);
            // Labels are numbered by visible row, matching the digit keys in method_25404.
            String label = (row + 1) + ". " + choice.text();
            g.method_27535(this.field_22793, UiLanguage.text(this.field_22793.method_27523(label, boxW - 12)), x + 7, y + 6, hover ? 0xFFFFFFFF : 0xFFD7E2E7);
            // Stores the raw choice index so a click selects the right choice even when earlier
            // ones are hidden.
            choiceBoxes.add(new ChoiceBox(actual, x, y, boxW, 20));
        }
    }

    private List<Integer> visibleChoiceIndices(DialogueManager.Line line) {
        List<Integer> out = new ArrayList<>();
        if (line == null || line.choices() == null) return out;
        for (int i = 0; i < line.choices().size(); i++) {
            if (choiceAvailable(i, line.choices().get(i))) out.add(i);
        }
        return out;
    }

    private boolean choiceAvailable(int index, DialogueManager.Choice choice) {
        if (choice == null) return false;
        if (!StoryRules.matches(Bridge.snapshot.storyVariables, choice.conditions())) return false;
        // A once-only choice disappears once its choiceKey appears among the completed events.
        return !choice.once() || !Bridge.snapshot.completedEvents.contains(choiceKey(index));
    }

    private String choiceKey(int index) {
        return "dialogue_choice:" + this.script.id() + ":" + this.lineIndex + ":" + index;
    }

    /**
     * outgoing places the bubble on the right; radio adds a tag before the speaker name.
     */
    private record Bubble(String speaker, String text, String avatar, int color, boolean outgoing, boolean radio) {}
    private record RenderBubble(Bubble bubble, List<class_5481> lines, int width, int height) {}
    private record ChoiceBox(int index, int x, int y, int w, int h) {
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }
}
