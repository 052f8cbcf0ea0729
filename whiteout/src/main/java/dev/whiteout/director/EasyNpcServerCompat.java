/*
 * Connects Director commands to Easy NPC entirely through reflection, so the mod's classes are
 * only resolved when a command runs. run parses the UUID and searches every server world for the
 * entity. It then checks that the entity is an NPC and dispatches to setPose or animate. An empty
 * string means success throughout, and any other string is a message for the user. Reflection
 * errors go to failure, which logs each distinct combination of version, action and cause once and
 * returns a short message.
 */
package dev.whiteout.director;

import dev.whiteout.Whiteout;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4050;
import net.minecraft.server.MinecraftServer;

/** Reaches Easy NPC through reflection. */
public final class EasyNpcServerCompat {
    private static final String ROOT = "de.markusbordihn.easynpc.";
    /**
     * Keys already logged by failure; a concurrent set makes add report a new key only once even
     * when several threads race.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();
    private EasyNpcServerCompat() {}

    /**
     * Passing false for initialize means a lookup does not run the mod class's static
     * initializers; a missing class throws ClassNotFoundException.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(ROOT + name, false, EasyNpcServerCompat.class.getClassLoader());
    }

    /**
     * Returns null instead of throwing when the class is absent or fails to link, so callers treat
     * a mod build without that class as lacking the feature.
     */
    private static Class<?> optionalType(String name) {
        try { return type(name); }
        catch (ClassNotFoundException | LinkageError ignored) { return null; }
    }

    /**
     * False when the mod class cannot be loaded, and false for null because isInstance(null) is
     * false.
     */
    public static boolean isNpc(Object value) {
        Class<?> npc = optionalType("entity.easynpc.EasyNPC");
        return npc != null && npc.isInstance(value);
    }

    /**
     * Gives the friendly version of the loaded "easy_npc" mod, or a fixed fallback text when it is
     * not loaded; the value feeds messages and the failure log key.
     */
    public static String version() {
        return FabricLoader.getInstance().getModContainer("easy_npc")
            .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
            .orElse("не установлен");
    }

    /** Empty string means the selected Easy NPC supports named animations; otherwise the reason it does not. */
    public static String animationProblem(class_1297 entity) {
        if (!isNpc(entity)) return "Выбранная сущность не является Easy NPC.";
        Class<?> api = optionalType("api.animation.ModelAnimationAPI");
        // A missing animation API class means named animations cannot be played on this mod build,
        // while poses still work through setPose's fallback path.
        if (api == null) return "Easy NPC " + version() + ": запуск именованных анимаций недоступен; позы поддерживаются.";
        try {
            // Boolean.TRUE.equals treats a null or non-Boolean result as unsupported.
            return Boolean.TRUE.equals(api.getMethod("supportsAnimations", type("entity.easynpc.EasyNPC")).invoke(null, entity))
                ? "" : "Анимации требуют Easy Model Entities и NPC с его моделью.";
        } catch (ReflectiveOperationException | LinkageError error) { return failure("animation_support", error); }
    }

    public static String run(MinecraftServer server, String uuidText, String action, String value, boolean loop) {
        // A null or blank UUID text becomes "", which fromString rejects, so both cases get the
        // invalid-UUID message.
        UUID id; try { id = UUID.fromString(uuidText == null ? "" : uuidText.trim()); }
        catch (IllegalArgumentException error) { return "Director: неверный UUID NPC"; }
        class_1297 entity = null;
        if (server != null) {
            // Worlds are searched in order and the first match wins; a null server leaves entity
            // null and gives the not-found message.
            for (class_3218 world : server.method_3738()) {
                entity = world.method_14190(id);
                if (entity != null) break;
            }
        }
        if (entity == null) return "Director: Easy NPC не найден: " + id;
        if (!isNpc(entity)) return "Director: выбранная сущность не является Easy NPC.";
        String operand = value == null ? "" : value.trim();
        // The 128-character cap applies after trimming.
        if (operand.length() > 128) return "Director: слишком длинное имя позы/анимации.";
        try {
            // A null action maps to "" and falls through to the unknown-action message.
            return switch (action == null ? "" : action) {
                case "pose" -> setPose(entity, operand) ? "" :
                    "Director: поза не найдена или не поддерживается этой моделью: " + operand;
                // Both animation actions share animate, and the stop flag comes from which action
                // name matched.
                case "animation", "stop_animation" -> animate(entity, operand, loop, "stop_animation".equals(action));
                default -> "Director: неизвестное действие Easy NPC.";
            };
        } catch (ReflectiveOperationException | LinkageError error) {
            // Exceptions thrown inside the mod arrive wrapped in InvocationTargetException and are
            // unwrapped by failure.
            return failure(action, error);
        }
    }


    /**
     * The log key is version, action and cause class joined by '#', for example
     * "<version>#pose#java.lang.NoSuchMethodException". Repeats of a key only return the message
     * and do not log again.
     */
    private static String failure(String action, Throwable error) {
        Throwable cause = error instanceof InvocationTargetException &&
            error.getCause() != null ? error.getCause() : error;
        if (LOGGED.add(version() + "#" + action + "#" + cause.getClass().getName()))
            Whiteout.LOG.warn("Easy NPC {} integration failed for {}", version(), action, cause);
        return "Director: ошибка API Easy NPC " + version() + " (" + action + "); подробности в latest.log.";
    }

    /**
     * Returns true only when the pose took effect, and a blank value is always false. "default"
     * and "reset" (any case) mean reset, and four vanilla pose names are accepted with or without
     * a "minecraft:" prefix.
     */
    private static boolean setPose(class_1297 entity, String value) throws ReflectiveOperationException {
        if (value.isBlank()) return false;
        Class<?> npc = type("entity.easynpc.EasyNPC");
        Class<?> poseApi = optionalType("api.pose.ModelPoseAPI");
        boolean reset = value.equalsIgnoreCase("default") || value.equalsIgnoreCase("reset");
        class_4050 vanilla = switch (value.toLowerCase(Locale.ROOT)) {
            case "standing", "minecraft:standing" -> class_4050.field_18076;
            case "crouching", "minecraft:crouching" -> class_4050.field_18081;
            case "sleeping", "minecraft:sleeping" -> class_4050.field_18078;
            case "swimming", "minecraft:swimming" -> class_4050.field_18079;
            default -> null;
        };

        // Pose API path: reset stores standing afterwards, and a vanilla pose is stored only if
        // setVanillaPose returned true, because && short-circuits.
        if (poseApi != null) {
            if (reset) {
                poseApi.getMethod("resetPose", npc).invoke(null, entity);
                return storeVanillaPose(entity, class_4050.field_18076);
            }
            if (vanilla != null) {
                return Boolean.TRUE.equals(poseApi.getMethod("setVanillaPose", npc, class_4050.class)
                    .invoke(null, entity, vanilla)) && storeVanillaPose(entity, vanilla);
            }
            if (value.contains(":")) {
                // A parse result of null, which the code checks for, yields false without calling
                // the API.
                class_2960 id = class_2960.method_12829(value);
                return id != null && Boolean.TRUE.equals(poseApi.getMethod("setPose", npc, class_2960.class)
                    .invoke(null, entity, id));
            }
            // Values without a namespace go to the String overload unchanged.
            return Boolean.TRUE.equals(poseApi.getMethod("setPose", npc, String.class).invoke(null, entity, value));
        }

        // Without ModelPoseAPI, fall back to the PoseManager.
        Class<?> poseManager = type("client.pose.PoseManager");
        // The fallback path handles reset and vanilla poses the same way: it clears the model
        // pose, then stores standing for reset or the mapped vanilla pose.
        if (reset || vanilla != null) {
            poseManager.getMethod("resetModelPose", npc).invoke(null, entity);
            return storeVanillaPose(entity, reset ? class_4050.field_18076 : vanilla);
        }
        class_2960 id;
        if (value.contains(":")) id = class_2960.method_12829(value);
        else {
            Object skin = npc.getMethod("getEasyNPCSkinData").invoke(entity);
            if (skin == null) return false;
            Object model = type("entity.easynpc.data.SkinDataCapable").getMethod("getSkinModel").invoke(skin);
            // Builds the id from the skin model's enum name, for example model HUMANOID and value
            // "Sit Down" give "easy_npc:pose/humanoid/sit_down".
            id = class_2960.method_12829("easy_npc:pose/" + ((Enum<?>) model).name().toLowerCase(Locale.ROOT)
                + "/" + value.toLowerCase(Locale.ROOT).replace(' ', '_'));
        }
        if (id == null) return false;
        Object pose = poseManager.getMethod("getPoseData", class_2960.class).invoke(null, id);
        // Fails when no pose data is registered under the id or when setModelPose does not return
        // TRUE.
        return pose != null && Boolean.TRUE.equals(poseManager.getMethod("setModelPose", npc, type("data.animation.AnimationData$Animation"))
            .invoke(null, entity, pose));
    }

    /**
     * Writes the pose as the model data's default and applies it to the entity immediately; it
     * fails only when the NPC has no model data.
     */
    private static boolean storeVanillaPose(class_1297 entity, class_4050 pose) throws ReflectiveOperationException {
        Object model = type("entity.easynpc.EasyNPC").getMethod("getEasyNPCModelData").invoke(entity);
        if (model == null) return false;
        type("entity.easynpc.data.ModelDataCapable")
            .getMethod("setDefaultPose", class_4050.class).invoke(model, pose);
        entity.method_18380(pose);
        return true;
    }

    /**
     * Checks animationProblem first, so an unsupported NPC gets that reason with the "Director: "
     * prefix. A stop request ignores value.
     */
    private static String animate(
        class_1297 entity, String value, boolean loop, boolean stop
    ) throws ReflectiveOperationException {
        String problem = animationProblem(entity);
        if (!problem.isEmpty()) return "Director: " + problem;
        Class<?> api = type("api.animation.ModelAnimationAPI");
        Class<?> npc = type("entity.easynpc.EasyNPC");
        boolean accepted;
        if (stop) {
            accepted = Boolean.TRUE.equals(api.getMethod("stopAnimation", npc).invoke(null, entity));
        } else {
            // A blank name is rejected before any playback classes are looked up.
            if (value.isBlank()) return "Director: укажи имя анимации.";
            Class<?> playback = type("data.model.ModelAnimationPlaybackMode");
            Class<?> transition = type("data.model.ModelAnimationTransition");
            // loop chooses the LOOP or ONCE constant, and the transition is always DEFAULT.
            Object mode = playback.getField(loop ? "LOOP" : "ONCE").get(null);
            Object defaultTransition = transition.getField("DEFAULT").get(null);
            accepted = Boolean.TRUE.equals(api.getMethod("playAnimation", npc, String.class, playback, transition)
                .invoke(null, entity, value, mode, defaultTransition));
        }
        return accepted ? "" : "Director: Easy NPC отклонил запрос анимации.";
    }
}
