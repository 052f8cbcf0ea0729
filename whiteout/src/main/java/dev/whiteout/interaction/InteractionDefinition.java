package dev.whiteout.interaction;

import dev.whiteout.StoryRules;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Platform-neutral, shareable definition of an interactable object: a point in world space (dimension
 * + x/y/z) with an interaction radius, an optional requirement (an item id and count that the player's
 * inventory must supply, optionally consumed), an optional reward item, typed story conditions and
 * typed story actions. The hook fields ({@link #objectiveHook}, {@link #radioHook}, {@link #dialogueHook},
 * {@link #sceneHook}) are content string keys only.
 *
 * <p>Plain mutable fields. Defaults: {@link #radius} 0 (meaning {@link #DEFAULT_RADIUS}), every hook
 * null, {@code requiredCount} 1, {@code rewardCount} 1, {@code oneShot} true, {@code consumeItem} false,
 * {@code cooldownTicks} 0. A one-shot interaction turns off after the first use; a cooldown stays
 * locked for that many ticks after the use.
 */
public final class InteractionDefinition {
    /** Radius when a definition leaves {@code radius} unset (0). */
    public static final double DEFAULT_RADIUS = 2.0;

    /** Upper bound on {@link #radius}. */
    public static final double MAX_RADIUS = 64.0;

    /**
     * Magnitude ceilings for the position: horizontal 3.0e7, vertical 4096. Polluted coordinates must
     * not look "near".
     */
    public static final double MAX_HORIZONTAL = 3.0e7;
    public static final double MAX_VERTICAL = 4096.0;

    /** Maximum length of {@link #prompt}. */
    public static final int MAX_PROMPT = 160;

    /** Upper bound on {@link #requiredCount} and {@link #rewardCount}. */
    public static final int MAX_ITEM_COUNT = 64;

    /** Maximum {@link #cooldownTicks}. */
    public static final int MAX_COOLDOWN_TICKS = 51840000;

    /** Prompt used when a definition leaves {@code prompt} blank. */
    public static final String DEFAULT_PROMPT = "Interact";

    /** Dimension used when a definition leaves {@code dimension} blank. */
    public static final String DEFAULT_DIMENSION = "minecraft:overworld";

    /**
     * Namespace and path both exclude ':', so exactly one colon is required. The path may contain
     * '/', the namespace may not. Uppercase fails: "minecraft:overworld" matches,
     * "Minecraft:Overworld" does not.
     */
    static final Pattern IDENTIFIER =
            Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    // Hook keys reference content defined elsewhere (objective ids, radio keys, ...): only the charset
    // is checked here, never resolution against the targets.
    static final Pattern HOOK =
            Pattern.compile("[A-Za-z0-9_.:/-]{1,128}");

    /** Stable identifier, unique within an interaction map; follows the standard symbol rule. */
    public String id = "interaction";

    /**
     * {@code namespace:path} of the Minecraft dimension the object lives in; blank defaults to
     * {@link #DEFAULT_DIMENSION}.
     */
    public String dimension = DEFAULT_DIMENSION;

    /** World coordinates of the interactable point. */
    public double x;
    public double y;
    public double z;

    /**
     * Reach radius in blocks; the player must be within it (0 means {@link #DEFAULT_RADIUS};
     * always finite, in [0, {@link #MAX_RADIUS}]).
     */
    public double radius;

    /** The text shown to the player for the interaction; 1..{@link #MAX_PROMPT} chars. */
    public String prompt = DEFAULT_PROMPT;

    /**
     * Optional item requirement: the {@code namespace:path} id the player's inventory must supply,
     * {@link #requiredCount} of it (a blank {@code requiredItem} means no requirement).
     */
    public String requiredItem;

    /** Stack size of {@link #requiredItem} the inventory must contain (1..{@link #MAX_ITEM_COUNT}). */
    public int requiredCount = 1;

    /** Whether a successful interaction consumes {@link #requiredCount} of {@link #requiredItem}. */
    public boolean consumeItem;

    /** Optional reward item given on success; blank grants nothing. */
    public String rewardItem;

    /** Stack size of {@link #rewardItem} granted on success (1..{@link #MAX_ITEM_COUNT}). */
    public int rewardCount = 1;

    /** A one-shot interaction turns off after its first successful use. */
    public boolean oneShot = true;

    /**
     * After a use, the interaction stays locked this many ticks (0 = no cooldown; within
     * 0..{@link #MAX_COOLDOWN_TICKS}). Measured against the caller-supplied {@code gameTick}.
     */
    public int cooldownTicks;

    /** Typed story conditions that must all match for availability. */
    public List<StoryRules.Condition> conditions = new ArrayList<>();

    /** Typed story actions applied, in order, after a successful interaction (pure planning). */
    public List<StoryRules.Action> actions = new ArrayList<>();

    /** Optional objective activation key applied after success; null disables this consumer. */
    public String objectiveHook;

    /** Optional content radio key; null disables this consumer. */
    public String radioHook;

    /** Optional content dialogue key; null disables this consumer. */
    public String dialogueHook;

    /** Optional content scene key; null disables this consumer. */
    public String sceneHook;

    /**
     * Effective radius: {@link #radius} when nonzero, else {@link #DEFAULT_RADIUS}.
     */
    public double effectiveRadius() {
        // Java treats -0.0 == 0.0 as true, so a negative zero also falls back to DEFAULT_RADIUS.
        // validate rejects any other negative value.
        return radius == 0.0 ? DEFAULT_RADIUS : radius;
    }

    /**
     * Canonicalizes loaded data: trims {@code id}/{@link #dimension}/{@link #prompt} (blank dimension
     * or prompt fall back to the defaults, blank item ids and hooks to null), turns a null
     * {@code conditions} or {@code actions} into an empty list. The numeric fields are left as-is — a
     * negative {@code radius} or a {@code requiredCount} of 0 is a mistake to reject, not to silently
     * rewrite. Returns this for chaining.
     */
    public InteractionDefinition normalize() {
        // id is only trimmed, never defaulted. Null stays null and blank becomes empty, so
        // validate decides whether it is acceptable.
        id = trim(id);
        // blankToNull is used only as the test here. dimension is known to be non-null when trim()
        // runs.
        dimension = blankToNull(dimension) == null ? DEFAULT_DIMENSION : dimension.trim();
        // The prompt is stored trimmed, so validate's MAX_PROMPT limit applies to the trimmed
        // length.
        prompt = prompt == null || prompt.isBlank() ? DEFAULT_PROMPT : prompt.trim();
        requiredItem = blankToNull(requiredItem);
        rewardItem = blankToNull(rewardItem);
        objectiveHook = blankToNull(objectiveHook);
        radioHook = blankToNull(radioHook);
        dialogueHook = blankToNull(dialogueHook);
        sceneHook = blankToNull(sceneHook);
        // copy() iterates both lists directly, so null lists are replaced here rather than checked
        // there.
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        if (actions == null) {
            actions = new ArrayList<>();
        }
        return this;
    }

    /** Throws {@link IllegalArgumentException} with a stable English message when invalid. */
    public void validate() {
        // The id is checked first, so a bad id is reported ahead of any other field's error.
        StoryRules.name(id);
        if (dimension == null || !IDENTIFIER.matcher(dimension).matches()) {
            throw new IllegalArgumentException(
                    "Interaction dimension must look like namespace:path: " + dimension);
        }
        // Each axis is bounded on its own: x = 3.0e7 passes, and 3.0e7 + 1 fails. y uses the
        // smaller vertical limit of 4096.
        finiteRange(x, MAX_HORIZONTAL, "x");
        finiteRange(y, MAX_VERTICAL, "y");
        finiteRange(z, MAX_HORIZONTAL, "z");
        // isFinite is needed because every comparison with NaN is false, so NaN would otherwise
        // slip past both range tests.
        if (!Double.isFinite(radius) || radius < 0 || radius > MAX_RADIUS) {
            throw new IllegalArgumentException(
                    "Interaction radius: 0 (default) or up to " + MAX_RADIUS);
        }
        // isBlank also catches whitespace-only prompts when validate runs without normalize.
        if (prompt == null || prompt.isBlank() || prompt.length() > MAX_PROMPT) {
            throw new IllegalArgumentException(
                    "Interaction prompt: 1-" + MAX_PROMPT + " characters");
        }
        // Null means "no requirement". Without normalize, an empty string is not null and fails
        // the pattern.
        if (requiredItem != null && !IDENTIFIER.matcher(requiredItem).matches()) {
            throw new IllegalArgumentException(
                    "Required item must look like namespace:path: " + requiredItem);
        }
        if (rewardItem != null && !IDENTIFIER.matcher(rewardItem).matches()) {
            throw new IllegalArgumentException(
                    "Reward item must look like namespace:path: " + rewardItem);
        }
        if (requiredCount < 1 || requiredCount > MAX_ITEM_COUNT) {
            throw new IllegalArgumentException("requiredCount: 1-" + MAX_ITEM_COUNT);
        }
        if (rewardCount < 1 || rewardCount > MAX_ITEM_COUNT) {
            throw new IllegalArgumentException("rewardCount: 1-" + MAX_ITEM_COUNT);
        }
        // Consuming needs a named item; a false consumeItem with a requiredItem only checks the
        // inventory.
        if (consumeItem && requiredItem == null) {
            throw new IllegalArgumentException("consumeItem needs requiredItem");
        }
        if (cooldownTicks < 0 || cooldownTicks > MAX_COOLDOWN_TICKS) {
            throw new IllegalArgumentException("cooldownTicks: 0-" + MAX_COOLDOWN_TICKS);
        }
        StoryRules.validate(conditions, actions);
        // objectiveHook is held to the StoryRules.name rule; the other three hooks only to the
        // HOOK charset.
        if (objectiveHook != null) {
            StoryRules.name(objectiveHook);
        }
        hook(radioHook, "radioHook");
        hook(dialogueHook, "dialogueHook");
        hook(sceneHook, "sceneHook");
    }

    /**
     * Deep copy so a runtime definition can never alias a loader-owned object.
     * Validates first: a copy of an invalid object is an error, not data.
     */
    public InteractionDefinition copy() {
        // A copy is only produced from data that passed validate; otherwise the
        // IllegalArgumentException propagates to the caller.
        validate();
        InteractionDefinition copy = new InteractionDefinition();
        copy.id = id;
        copy.dimension = dimension;
        copy.x = x;
        copy.y = y;
        copy.z = z;
        copy.radius = radius;
        copy.prompt = prompt;
        copy.requiredItem = requiredItem;
        copy.requiredCount = requiredCount;
        copy.consumeItem = consumeItem;
        copy.rewardItem = rewardItem;
        copy.rewardCount = rewardCount;
        copy.oneShot = oneShot;
        copy.cooldownTicks = cooldownTicks;
        copy.objectiveHook = objectiveHook;
        copy.radioHook = radioHook;
        copy.dialogueHook = dialogueHook;
        copy.sceneHook = sceneHook;
        // Fresh lists and freshly built Condition/Action objects, so edits to the copy's lists or
        // elements never reach this definition.
        copy.conditions = new ArrayList<>(conditions.size());
        for (StoryRules.Condition condition : conditions) {
            StoryRules.Condition c = new StoryRules.Condition();
            c.variable = condition.variable;
            c.operator = condition.operator;
            c.value = condition.value.copy();
            copy.conditions.add(c);
        }
        copy.actions = new ArrayList<>(actions.size());
        for (StoryRules.Action action : actions) {
            StoryRules.Action a = new StoryRules.Action();
            a.variable = action.variable;
            a.operation = action.operation;
            a.value = action.value.copy();
            copy.actions.add(a);
        }
        return copy;
    }

    /**
     * The message casts the limit to long so 3.0e7 prints as 30000000 rather than 3.0E7.
     */
    private static void finiteRange(double value, double limit, String name) {
        if (!Double.isFinite(value) || Math.abs(value) > limit) {
            throw new IllegalArgumentException(
                    "Interaction " + name + " must be finite and within +-" + (long) limit);
        }
    }

    private static void hook(String value, String name) {
        // Null means the hook is absent and is skipped. Unlike IDENTIFIER, uppercase letters are
        // allowed.
        if (value != null && !HOOK.matcher(value).matches()) {
            throw new IllegalArgumentException(
                    name + ": 1-128 characters of letters/digits/_.:/-");
        }
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    private static String blankToNull(String value) {
        // The result is trimmed, so " a:b " is stored as "a:b".
        return value == null || value.isBlank() ? null : value.trim();
    }
}
