/*
 * Registers a /winteraction command tree with Fabric and Brigadier entirely through reflection and
 * dynamic proxies, and routes every subcommand to perform. Each server's Document holds
 * interaction definitions and per-id use states. It is read lazily from a JSON file beside the
 * Store's file and cached in DOCS. Mutating commands work on a copy, write it to disk and only
 * then swap it into the cache. Before most commands the document's storyResetEpoch is matched
 * against the Store's epoch, so a story reset clears the use states. The use command also changes
 * story variables in the Store and restores the Store's snapshot if saving fails.
 */
package dev.whiteout.interaction;

import dev.whiteout.StoryRules;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;

public final class InteractionRuntime implements ModInitializer {
    /**
     * JSON shape of the interactions file, with both maps keyed by interaction id. readDocument
     * accepts only version 1 and a non-negative storyResetEpoch, and it requires every key in
     * states to also appear in definitions.
     */
    public static final class Document {
        public int version = 1;
        public long storyResetEpoch = 0L;       //storyResetEpoch: story-state reset generation this document belongs to.
        public Map<String, InteractionDefinition> definitions = new TreeMap<>();
        public Map<String, InteractionState> states = new TreeMap<>();
    }

    private static final String FILENAME = "whiteout-interactions.json";
    /**
     * Per-server cache keyed weakly by the server object, so an entry does not keep that server
     * reachable. The synchronized wrapper covers single get and put calls.
     */
    private static final Map<Object, Document> DOCS = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public void onInitialize() {
        try {
            // Fabric's command callback and event types are resolved by name and reached only
            // through reflection.
            Class<?> callbackClass =
                    Class.forName("net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback");
            Object eventField = callbackClass.getField("EVENT").get(null);
            Object callback = Proxy.newProxyInstance(
                    callbackClass.getClassLoader(),
                    new Class<?>[]{callbackClass},
                    (proxy, method, args) -> {
                        // Object methods on the proxy are answered by proxyObjectMethod rather
                        // than falling through to command registration.
                        if (method.getDeclaringClass() == Object.class) {
                            return proxyObjectMethod(proxy, method, args, "WhiteoutCommandRegistrationCallback");
                        }
                        // Any interface method named register with at least one argument takes its
                        // first argument as the dispatcher. Every other call returns null.
                        if (method.getName().equals("register") && args != null && args.length >= 1) {
                            registerCommands(args[0]);
                        }
                        return null;
                    }
            );

            Class<?> eventType = Class.forName("net.fabricmc.fabric.api.event.Event");
            Method registerMethod = eventType.getMethod("register", Object.class);
            registerMethod.invoke(eventField, callback);
        } catch (ReflectiveOperationException exception) {
            // A reflection failure here aborts mod initialization instead of leaving the commands
            // silently unregistered.
            throw new IllegalStateException(
                    "Interaction Objects: Fabric command registration failed", exception);
        }
    }

    /**
     * Builds the tree under root literal "winteraction". list, reload and reset take no argument,
     * and create, delete, use and inspect take one word argument named "id". reload, reset, create
     * and delete require isOperator, while list, use and inspect do not.
     */
    private static void registerCommands(Object dispatcher) throws ReflectiveOperationException {
        Class<?> literal = Class.forName("com.mojang.brigadier.builder.LiteralArgumentBuilder");
        Class<?> requiredArgument = Class.forName("com.mojang.brigadier.builder.RequiredArgumentBuilder");
        Class<?> argumentType = Class.forName("com.mojang.brigadier.arguments.ArgumentType");
        Class<?> stringArgument = Class.forName("com.mojang.brigadier.arguments.StringArgumentType");
        Class<?> argumentBuilder = Class.forName("com.mojang.brigadier.builder.ArgumentBuilder");
        Class<?> command = Class.forName("com.mojang.brigadier.Command");

        Object root = literal.getMethod("literal", String.class).invoke(null, "winteraction");

        Method then = argumentBuilder.getMethod("then", argumentBuilder);
        Method executes = argumentBuilder.getMethod("executes", command);
        Method requires = argumentBuilder.getMethod("requires", Predicate.class);

        Object wordType = stringArgument.getMethod("word").invoke(null);

        for (String name : List.of("list", "reload", "reset")) {
            Object node = literal.getMethod("literal", String.class).invoke(null, name);
            if (!name.equals("list")) {
                requires.invoke(node, (Predicate<Object>) InteractionRuntime::isOperator);
            }
            // Argument-less subcommands get their executor on the literal node itself.
            executes.invoke(node, command(command, name, null));
            then.invoke(root, node);
        }

        for (String name : List.of("create", "delete", "use", "inspect")) {
            Object node = literal.getMethod("literal", String.class).invoke(null, name);
            if (!name.equals("use") && !name.equals("inspect")) {
                requires.invoke(node, (Predicate<Object>) InteractionRuntime::isOperator);
            }
            Object argument = requiredArgument.getMethod(
                    "argument", String.class, argumentType).invoke(null, "id", wordType);
            // The executor sits on the id argument node, so these subcommands only run when an id
            // is given.
            executes.invoke(argument, command(command, name, "id"));
            then.invoke(node, argument);
            then.invoke(root, node);
        }

        Method register = dispatcher.getClass().getMethod("register", literal);
        register.invoke(dispatcher, root);
    }

    /**
     * Returns a Brigadier Command proxy. Its run hands the CommandContext to perform together with
     * the subcommand name and argument name, and perform's int becomes the command result.
     */
    private static Object command(Class<?> commandType, String operation, String argumentName) {
        return Proxy.newProxyInstance(
                commandType.getClassLoader(),
                new Class<?>[]{commandType},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return proxyObjectMethod(proxy, method, args, "WhiteoutCommand(" + operation + ")");
                    }
                    if (!method.getName().equals("run")) {
                        throw new UnsupportedOperationException("Unexpected Brigadier command method: " + method);
                    }
                    return perform(operation, argumentName, args[0]);
                });
    }

    /**
     * Identity semantics for the proxies: toString gives the label and hashCode gives the identity
     * hash. equals is true only for the same proxy instance, so equals(null) or a call with no
     * arguments yields false.
     */
    private static Object proxyObjectMethod(Object proxy, Method method, Object[] args, String label) {
        return switch (method.getName()) {
            case "toString" -> label;
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == (args == null || args.length == 0 ? null : args[0]);
            default -> throw new UnsupportedOperationException(
                    "Unexpected proxy Object method: " + method);
        };
    }

    /**
     * Returns the result of method_9259 called with 2. Any exception yields false, so the
     * requirement denies access instead of throwing during command checks.
     */
    private static boolean isOperator(Object source) {
        try {
            return (boolean) call(source, "method_9259", new Class<?>[]{int.class}, 2);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Every throwable is caught, logged, reported to the sender when a source was obtained, and
     * turned into result 0. Success returns 1, except that list returns its reply count and a
     * refused use returns 0.
     */
    private static int perform(String operation, String argumentName, Object context) {
        Object source = null;
        try {
            source = call(context, "getSource");
            Object server = call(source, "method_9211");
            Document document = document(server);
            // reset and reload skip this step because reset sets the epoch itself and reload
            // synchronizes the freshly read file instead.
            if (!operation.equals("reset") && !operation.equals("reload")) {
                synchronizeStoryReset(server, document);
                // synchronizeStoryReset may have cached a cleared copy, and the local variable
                // would otherwise still point at the stale document.
                document = document(server);
            }

            // identifier stays null for list, reload and reset, which never read it.
            String identifier = argumentName == null ? null : (String) Class.forName(
                            "com.mojang.brigadier.arguments.StringArgumentType")
                    .getMethod("getString",
                            Class.forName("com.mojang.brigadier.context.CommandContext"),
                            String.class)
                    .invoke(null, context, argumentName);

            switch (operation) {
                case "list" -> {
                    reply(source, "Interaction Objects: " + document.definitions.size());
                    for (InteractionDefinition definition : document.definitions.values()) {
                        reply(source, definition.id + " @ " + definition.dimension
                                + " [" + definition.x + ", " + definition.y + ", " + definition.z + "]"
                                + (document.states.containsKey(definition.id)
                                ? " (used " + document.states.get(definition.id).useCount + ")" : ""));
                    }
                    // Equals the number of replies sent, one header plus one per definition. For
                    // example, 3 definitions give 4.
                    return document.definitions.size() + 1;
                }
                case "create" -> {
                    // StoryRules.name runs on the id before any copy, file or cache change, so if
                    // it throws nothing is modified.
                    StoryRules.name(identifier);
                    Object player = requirePlayer(source);
                    // Checks and edits are made on a copy, so the cached document stays unchanged
                    // if a later step throws.
                    Document clone = copy(document);
                    if (clone.definitions.containsKey(identifier)) {
                        throw new IllegalArgumentException("Already exists: " + identifier);
                    }

                    InteractionDefinition template = new InteractionDefinition();
                    template.id = identifier;
                    template.dimension = dimension(player);
                    // Each coordinate is floored and then 0.5 is added, giving the centre of the
                    // unit cell the player stands in. For example, x = -3.2 floors to -4 and
                    // becomes -3.5.
                    template.x = Math.floor((double) call(player, "method_23317")) + 0.5;
                    template.y = Math.floor((double) call(player, "method_23318")) + 0.5;
                    template.z = Math.floor((double) call(player, "method_23321")) + 0.5;
                    template.validate();

                    clone.definitions.put(template.id, template);
                    // The file is written before the cache swap, so a failed write or validation
                    // leaves DOCS holding the old document.
                    writeDocument(storagePath(server), clone);
                    DOCS.put(server, clone);
                    reply(source, "Created " + identifier + ". Edit "
                            + FILENAME + " and use /winteraction reload");
                    return 1;
                }
                case "reload" -> {
                    // readDocument throws on a malformed file before anything is cached, so a bad
                    // reload keeps the previous document.
                    Document loaded = readDocument(storagePath(server));
                    synchronizeStoryReset(server, loaded);
                    // When the file's epoch matches the Store's, the loaded document is cached.
                    // Otherwise synchronizeStoryReset has already cached a cleared, rewritten
                    // copy, and document(server) returns that copy.
                    DOCS.put(server, loaded.storyResetEpoch == storyEpoch(server)
                            ? loaded : document(server));
                    reply(source, "Definitions and states reloaded from " + FILENAME);
                    return 1;
                }
                case "delete" -> {
                    Document clone = copy(document);
                    if (clone.definitions.remove(identifier) == null) {
                        throw new IllegalArgumentException("Not found: " + identifier);
                    }
                    // The state is dropped together with the definition so that the written file
                    // passes readDocument's orphan-state check.
                    clone.states.remove(identifier);
                    writeDocument(storagePath(server), clone);
                    DOCS.put(server, clone);
                    reply(source, "Deleted " + identifier);
                    return 1;
                }
                case "reset" -> {
                    // Clears every use state and adopts the Store's current epoch while keeping
                    // all definitions. This is also how to get past the rollback error raised by
                    // synchronizeStoryReset.
                    Document clone = copy(document);
                    clone.states.clear();
                    clone.storyResetEpoch = storyEpoch(server);
                    writeDocument(storagePath(server), clone);
                    DOCS.put(server, clone);
                    reply(source, "Interaction use states reset (story variables unaffected)");
                    return 1;
                }
                case "inspect" -> {
                    InteractionDefinition definition = require(document, identifier);
                    reply(source, definition.id + ": " + definition.prompt
                            + " | " + definition.dimension
                            + " | oneShot=" + definition.oneShot
                            + " | cooldown=" + definition.cooldownTicks
                            + " | actions=" + definition.actions.size());
                    return 1;
                }
                case "use" -> {
                    Object player = requirePlayer(source);
                    InteractionDefinition definition = require(document, identifier);
                    if (definition.consumeItem || definition.rewardItem != null
                            || definition.objectiveHook != null || definition.radioHook != null
                            || definition.dialogueHook != null || definition.sceneHook != null) {
                        throw new IllegalArgumentException(
                                "This object needs item/hook integration not yet enabled. No changes made.");
                    }
                    Object inventory = call(player, "method_31548");
                    // Only the required item is counted, and the map stays empty when the
                    // definition names none.
                    Map<String, Integer> items = new HashMap<>();
                    if (definition.requiredItem != null) {
                        items.put(definition.requiredItem, itemCount(inventory, definition.requiredItem));
                    }
                    long tick = (long) call(call(player, "method_51469"), "method_8510");
                    Object store = store(server);
                    Object data = store.getClass().getField("data").get(store);
                    @SuppressWarnings("unchecked")
                    Map<String, StoryRules.Value> variables =
                            (Map<String, StoryRules.Value>) data.getClass().getField("storyVariables").get(data);
                    InteractionRules.Context rules = new InteractionRules.Context(
                            dimension(player),
                            (double) call(player, "method_23317"),
                            (double) call(player, "method_23318"),
                            (double) call(player, "method_23321"),
                            tick, items, variables);
                    // The stored state is null when this id has never been recorded.
                    InteractionRules.Outcome outcome = InteractionRules.prepare(
                            definition, document.states.get(identifier), rules);
                    // A refused interaction changes neither the Store nor the document.
                    if (!outcome.success()) {
                        reply(source, "Interaction " + identifier + ": "
                                + outcome.status() + " — " + outcome.check().reason());
                        return 0;
                    }
                    // The snapshot is taken before any mutation so that the catch below can put it
                    // back.
                    Object storeSnapshot = call(store, "snapshot");
                    Document next = copy(document);
                    next.states.put(identifier, outcome.newState());
                    // Story variables are replaced and saved first, then the document is written
                    // and cached. If any of these steps throws, the Store's data is reset to the
                    // snapshot and saved again, errors from that second save are ignored, and the
                    // original exception propagates.
                    try {
                        data.getClass().getField("storyVariables").set(data, outcome.variables());
                        call(store, "save");
                        writeDocument(storagePath(server), next);
                        DOCS.put(server, next);
                    } catch (Exception exception) {
                        store.getClass().getField("data").set(store, storeSnapshot);
                        try {
                            call(store, "save");
                        } catch (Exception ignored) {
                        }
                        throw exception;
                    }
                    // Syncing happens only after both saves. A reflective failure here is only
                    // logged, and the use is still reported as a success.
                    try {
                        Class.forName(
                                "dev.whiteout.net.WhiteoutNetwork")
                                .getMethod("syncAll",
                                        Class.forName("net.minecraft.server.MinecraftServer"))
                                .invoke(null, server);
                    } catch (ReflectiveOperationException exception) {
                        System.err.println("Whiteout interaction sync failed: " + exception);
                    }
                    reply(source, "Interaction " + identifier
                            + ": success — " + definition.prompt);
                    return 1;
                }
                default -> throw new IllegalArgumentException("Unknown op: " + operation);
            }
        } catch (Throwable throwable) {
            // Reflective calls wrap the real error, so one level of InvocationTargetException is
            // unwrapped to show its message.
            Throwable error = throwable instanceof InvocationTargetException invocation
                    && invocation.getCause() != null ? invocation.getCause() : throwable;
            System.err.println("Whiteout Interaction Objects command error: " + error);
            // source is still null when getSource itself failed, and then there is nobody to reply
            // to.
            if (source != null) {
                try {
                    reply(source, "Interaction error: " + error.getMessage());
                } catch (Throwable ignored) {
                }
            }
            return 0;
        }
    }

    /**
     * Accepts only a non-null result of method_9228 that is an instance of class_3222, and throws
     * otherwise.
     */
    private static Object requirePlayer(Object source) throws Exception {
        Object entity = call(source, "method_9228");
        if (entity == null || !Class.forName("net.minecraft.class_3222").isInstance(entity)) {
            throw new IllegalArgumentException("This command must be executed by a player");
        }
        return entity;
    }

    /**
     * Both stored definitions and the use context take their dimension string from this one
     * method, so the two compare in the same form.
     */
    private static String dimension(Object player) throws Exception {
        Object world = call(player, "method_51469");
        return call(call(world, "method_27983"), "method_29177").toString();
    }

    /**
     * Every reply text is prefixed with "Whiteout: " before it is sent through method_9213.
     */
    private static void reply(Object source, String text) throws Exception {
        Class<?> literalText = Class.forName("net.minecraft.class_2561");
        Object message = literalText
                .getMethod("method_43470", String.class)
                .invoke(null, "Whiteout: " + text);
        call(source, "method_9213", new Class<?>[]{literalText}, message);
    }

    private static InteractionDefinition require(Document document, String id) {
        InteractionDefinition definition = document.definitions.get(id);
        if (definition == null) {
            throw new IllegalArgumentException("Unknown interaction: " + id);
        }
        return definition;
    }

    /**
     * Walks every slot and sums method_7947 wherever the item's registry identifier string equals
     * itemId exactly. For example, slots holding 5 and 3 of that item give 8.
     */
    private static int itemCount(Object inventory, String itemId) throws Exception {
        Class<?> registries = Class.forName("net.minecraft.class_7923");
        Object itemRegistry = registries.getField("field_41178").get(null);
        Class.forName("net.minecraft.class_1792");
        int count = 0;
        int size = (int) call(inventory, "method_5439");
        for (int slot = 0; slot < size; slot++) {
            Object stack = call(inventory, "method_5438", new Class<?>[]{int.class}, slot);
            Object item = call(stack, "method_7909");
            Object identifier =
                    itemRegistry.getClass().getMethod("method_10221", Object.class)
                            .invoke(itemRegistry, item);
            if (identifier != null && itemId.equals(identifier.toString())) {
                count += (int) call(stack, "method_7947");
            }
        }
        return count;
    }

    private static Object store(Object server) throws Exception {
        return Class.forName("dev.whiteout.Store")
                .getMethod("get",
                        Class.forName("net.minecraft.server.MinecraftServer"))
                .invoke(null, server);
    }

    /**
     * Reads the Store's non-public path field and places FILENAME in the same directory.
     */
    private static Path storagePath(Object server) throws Exception {
        Object store = store(server);
        Field field = store.getClass().getDeclaredField("path");
        field.setAccessible(true);
        return ((Path) field.get(store)).resolveSibling(FILENAME);
    }

    /**
     * On a cache miss the file is read and cached. A failed read throws and caches nothing, so the
     * next command tries again.
     */
    private static Document document(Object server) throws Exception {
        Document cached = DOCS.get(server);
        if (cached != null) {
            return cached;
        }
        Document loaded = readDocument(storagePath(server));
        DOCS.put(server, loaded);
        return loaded;
    }

    private static long storyEpoch(Object server) throws Exception {
        Object store = store(server);
        Object data = store.getClass().getField("data").get(store);
        return data.getClass().getField("storyResetEpoch").getLong(data);
    }

    /**
     * If the epochs are equal, nothing happens. If the Store's epoch is below the document's, this
     * throws. If it is above, all states are cleared, the epoch is adopted, and the result is
     * written and cached. For example, document epoch 2 with Store epoch 3 yields empty states at
     * epoch 3.
     */
    private static void synchronizeStoryReset(Object server, Document document) throws Exception {
        long epoch = storyEpoch(server);
        if (epoch == document.storyResetEpoch) {
            return;
        }
        if (epoch < document.storyResetEpoch) {
            throw new IllegalStateException(
                    "Story epoch rolled back; use /winteraction reset after checkpoint restore");
        }
        Document updated = copy(document);
        updated.states.clear();
        updated.storyResetEpoch = epoch;
        writeDocument(storagePath(server), updated);
        DOCS.put(server, updated);
    }

    /**
     * Deep copy through each element's copy(). version is not copied because a new Document starts
     * at 1. InteractionState.copy validates, so an inconsistent state throws here.
     */
    private static Document copy(Document source) {
        Document target = new Document();
        target.storyResetEpoch = source.storyResetEpoch;
        for (Map.Entry<String, InteractionDefinition> entry : source.definitions.entrySet()) {
            target.definitions.put(entry.getKey(), entry.getValue().copy());
        }
        for (Map.Entry<String, InteractionState> entry : source.states.entrySet()) {
            target.states.put(entry.getKey(), entry.getValue().copy());
        }
        return target;
    }

    private static Document readDocument(Path path) throws Exception {
        // A missing file yields an empty document at epoch 0.
        if (!Files.exists(path)) {
            return new Document();
        }
        Class<?> store = Class.forName("dev.whiteout.Store");
        Object gson = store.getField("GSON").get(null);
        String json = Files.readString(path, StandardCharsets.UTF_8);
        Document loaded = (Document) gson.getClass()
                .getMethod("fromJson", String.class, Class.class)
                .invoke(gson, json, Document.class);
        if (loaded == null || loaded.version != 1 || loaded.definitions == null
                || loaded.states == null || loaded.storyResetEpoch < 0L) {
            throw new IllegalArgumentException("Bad interaction document version/collections");
        }
        // Each definition is normalized into a fresh TreeMap, and null entries are rejected by
        // key.
        Map<String, InteractionDefinition> definitions = new TreeMap<>();
        for (Map.Entry<String, InteractionDefinition> entry : loaded.definitions.entrySet()) {
            if (entry.getValue() == null) {
                throw new IllegalArgumentException("Null interaction: " + entry.getKey());
            }
            definitions.put(entry.getKey(), entry.getValue().normalize());
        }
        loaded.definitions = definitions;
        InteractionRules.validateAll(loaded.definitions);
        InteractionRules.validateStates(loaded.states);
        // Every state must belong to a definition. The offending ids are listed in the message.
        if (!InteractionRules.orphanStates(loaded.definitions, loaded.states).isEmpty()) {
            throw new IllegalArgumentException("Interaction states without definitions: "
                    + InteractionRules.orphanStates(loaded.definitions, loaded.states));
        }
        return loaded;
    }

    private static void writeDocument(Path path, Document document) throws Exception {
        // Validation runs before serializing, so a document that fails it never reaches disk.
        InteractionRules.validateAll(document.definitions);
        InteractionRules.validateStates(document.states);
        Class<?> store = Class.forName("dev.whiteout.Store");
        Object gson = store.getField("GSON").get(null);
        String json = (String) gson.getClass()
                .getMethod("toJson", Object.class)
                .invoke(gson, document);
        // The JSON goes to a sibling .tmp file and is then moved over the target. If the
        // filesystem cannot move atomically, a plain replacing move is used.
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temporary, json, StandardCharsets.UTF_8);
        try {
            Files.move(temporary, path,
                    StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException exception) {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Object call(Object target, String name) throws Exception {
        return call(target, name, new Class<?>[0]);
    }

    /**
     * Resolves through getMethod on the runtime class, so only public methods are found, and types
     * must match the declared parameter types exactly.
     */
    private static Object call(
            Object target, String name, Class<?>[] types, Object... arguments) throws Exception {
        return target.getClass().getMethod(name, types).invoke(target, arguments);
    }
}
