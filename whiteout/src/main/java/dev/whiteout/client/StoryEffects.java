/*
 * Describes a batch of at most 32 story actions and runs it on the client: dialogues, scenes,
 * objective events, radio messages and sounds. An Effect is a mutable record. Its normalize
 * replaces nulls and clamps volume and pitch, and its validate adds per-type required fields and
 * length caps. The static validate checks the list as a whole. preflight then looks up each
 * referenced dialogue, scene or objective in live client state, and run executes the effects in
 * list order only after preflight passes. A batch with a missing reference therefore runs none of
 * its effects.
 */
package dev.whiteout.client;

import dev.whiteout.ObjectiveRules;
import dev.whiteout.client.director.DirectorLibrary;
import dev.whiteout.client.director.DirectorPlayer;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

public final class StoryEffects {
    /**
     * Upper bound on batch size, enforced by validate(List) and by the editor's add button.
     */
    public static final int MAX_EFFECTS = 32;

    private StoryEffects() {
    }

    /**
     * The editor cycles through these by ordinal, so reordering or adding constants changes that
     * cycle; DIALOGUE and SCENE are the blocking kinds counted by validate(List) and hasBlocking.
     */
    public enum Type {
        DIALOGUE,
        SCENE,
        OBJECTIVE_START,
        OBJECTIVE_UPDATE,
        OBJECTIVE_COMPLETE,
        OBJECTIVE_FAIL,
        RADIO,
        SOUND
    }

    public static final class Effect {
        /**
         * A new Effect is a blank DIALOGUE with unit volume and pitch; it fails validate until a
         * target is set.
         */
        public Type type = Type.DIALOGUE;
        /** dialogue/scene id, objective id, radio channel or sound id */
        public String target = "";
        /** objective update text or radio message */
        public String text = "";
        /** e.g. radio speaker */
        public String speaker = "";
        public float volume = 1f;
        public float pitch = 1f;

        public Effect copy() {
            Effect out = new Effect();
            out.type = type;
            out.target = target;
            out.text = text;
            out.speaker = speaker;
            out.volume = volume;
            out.pitch = pitch;
            return out;
        }

        /**
         * Lets readers skip null checks: null fields become DIALOGUE or empty strings, and NaN or
         * infinite volume or pitch resets to 1. Volume is then clamped to 0..4 and pitch to
         * 0.05..4, so volume 7.5 becomes 4 and pitch 0 becomes 0.05.
         */
        public void normalize() {
            if (type == null) type = Type.DIALOGUE;
            if (target == null) target = "";
            if (text == null) text = "";
            if (speaker == null) speaker = "";
            if (!Float.isFinite(volume)) volume = 1f;
            if (!Float.isFinite(pitch)) pitch = 1f;
            volume = Math.max(0f, Math.min(volume, 4f));
            pitch = Math.max(0.05f, Math.min(pitch, 4f));
        }

        /**
         * Normalizes first, so the effect is mutated even when this throws. Every type except
         * SOUND needs a non-blank target, and RADIO also needs text. SOUND needs a target that
         * class_2960.method_12829 returns non-null for. The 160/1024/160 length caps are checked
         * after the type rules and match the editor's field limits.
         */
        public void validate() {
            normalize();
            switch (type) {
                case DIALOGUE, SCENE, OBJECTIVE_START, OBJECTIVE_UPDATE, OBJECTIVE_COMPLETE, OBJECTIVE_FAIL -> {
                    if (target.isBlank()) throw new IllegalArgumentException(type + " requires a target id");
                }
                case RADIO -> {
                    if (target.isBlank()) throw new IllegalArgumentException("RADIO requires a channel");
                    if (text.isBlank()) throw new IllegalArgumentException("RADIO requires message text");
                }
                case SOUND -> {
                    if (class_2960.method_12829(target) == null) {
                        throw new IllegalArgumentException("Invalid sound id: " + target);
                    }
                }
            }
            if (target.length() > 160 || text.length() > 1024 || speaker.length() > 160) {
                throw new IllegalArgumentException("Story effect text is too long");
            }
        }

        /**
         * One-line summary for display; RADIO is the only type that includes the text field.
         */
        public String label() {
            return switch (type) {
                case DIALOGUE -> "Dialogue: " + target;
                case SCENE -> "Scene: " + target;
                case OBJECTIVE_START -> "Objective START: " + target;
                case OBJECTIVE_UPDATE -> "Objective UPDATE: " + target;
                case OBJECTIVE_COMPLETE -> "Objective COMPLETE: " + target;
                case OBJECTIVE_FAIL -> "Objective FAIL: " + target;
                case RADIO -> "Radio " + target + ": " + text;
                case SOUND -> "Sound: " + target;
            };
        }
    }

    /**
     * Rejects a null or oversized list, any null element and any invalid effect, and allows at
     * most one DIALOGUE or SCENE per batch. Elements are normalized in place as a side effect.
     */
    public static void validate(List<Effect> effects) {
        if (effects == null || effects.size() > MAX_EFFECTS) {
            throw new IllegalArgumentException("Invalid story effects (max " + MAX_EFFECTS + ")");
        }
        int blocking = 0;
        for (Effect effect : effects) {
            if (effect == null) throw new IllegalArgumentException("Null story effect");
            effect.validate();
            if (effect.type == Type.DIALOGUE || effect.type == Type.SCENE) blocking++;
        }
        if (blocking > 1) {
            throw new IllegalArgumentException("Only one Dialogue/Scene effect can run in the same action batch");
        }
    }

    /**
     * Structural problems throw through validate. Returns false when the client or either of its
     * two checked fields is null, or at the first dialogue, scene or objective that can't be
     * found; each missing reference is reported through Bridge.message. RADIO needs no lookup and
     * falls into the empty default.
     */
    public static boolean preflight(List<Effect> effects) {
        validate(effects);
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) return false;
        for (Effect effect : effects) {
            switch (effect.type) {
                case DIALOGUE -> {
                    if (DialogueManager.findById(effect.target) == null) {
                        Bridge.message("Story effect: dialogue not found: " + effect.target);
                        return false;
                    }
                }
                case SCENE -> {
                    if (DirectorLibrary.get(effect.target) == null) {
                        Bridge.message("Story effect: scene not found: " + effect.target);
                        return false;
                    }
                }
                case OBJECTIVE_START, OBJECTIVE_UPDATE, OBJECTIVE_COMPLETE, OBJECTIVE_FAIL -> {
                    if (!Bridge.snapshot.objectives.containsKey(effect.target)) {
                        Bridge.message("Story effect: objective not found: " + effect.target);
                        return false;
                    }
                }
                case SOUND -> {
                    // Repeats the id parse; unlike the lookups above, a failure here returns false
                    // without a message.
                    if (class_2960.method_12829(effect.target) == null) return false;
                }
                default -> {
                }
            }
        }
        return true;
    }

    /**
     * Unlike validate, tolerates a null list and null elements, and returns true at the first
     * DIALOGUE or SCENE found.
     */
    public static boolean hasBlocking(List<Effect> effects) {
        if (effects == null) return false;
        for (Effect effect : effects) {
            if (effect != null && (effect.type == Type.DIALOGUE || effect.type == Type.SCENE)) return true;
        }
        return false;
    }

    /**
     * preflight has already confirmed the client and its fields are non-null, so execute may
     * dereference them.
     */
    public static boolean run(List<Effect> effects) {
        if (!preflight(effects)) return false;
        class_310 client = class_310.method_1551();
        for (Effect effect : effects) execute(client, effect);
        return true;
    }

    private static void execute(class_310 client, Effect effect) {
        switch (effect.type) {
            case DIALOGUE -> DialogueManager.open(effect.target);
            case SCENE -> DirectorPlayer.play(effect.target);
            case OBJECTIVE_START, OBJECTIVE_UPDATE, OBJECTIVE_COMPLETE, OBJECTIVE_FAIL -> {
                ObjectiveRules.Event event = switch (effect.type) {
                    case OBJECTIVE_START -> ObjectiveRules.Event.START;
                    case OBJECTIVE_UPDATE -> ObjectiveRules.Event.UPDATE;
                    case OBJECTIVE_COMPLETE -> ObjectiveRules.Event.COMPLETE;
                    case OBJECTIVE_FAIL -> ObjectiveRules.Event.FAIL;
                    default -> throw new IllegalStateException();
                };
                // Only UPDATE forwards the effect's text; START, COMPLETE and FAIL pass an empty
                // string.
                Bridge.storyObjectiveEvent(effect.target, event, event == ObjectiveRules.Event.UPDATE ? effect.text : "");
            }
            case RADIO -> RadioManager.receive(effect.target, effect.speaker, effect.text);
            case SOUND -> {
                // The id is parsed again from the target string; the null check keeps this branch
                // from throwing for an id that does not parse.
                class_2960 id = class_2960.method_12829(effect.target);
                if (id != null) {
                    client.field_1724.method_5783(class_3414.method_47908(id), effect.volume, effect.pitch);
                }
            }
        }
    }
}
