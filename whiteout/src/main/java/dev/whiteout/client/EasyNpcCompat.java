/*
 * Detects whether the Easy NPC mod family is loaded and recognises its items, entities and
 * configuration screens by registry ids, class names and translation keys, all compared in lower
 * case. It also remembers the last Easy NPC entity interacted with, held weakly and honoured for
 * two minutes, so a configuration screen that offers no getEasyNPC method can still be tied to an
 * NPC.
 */
package dev.whiteout.client;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public final class EasyNpcCompat {
    /**
     * Weak, so a removed or unloaded entity is not kept alive; lastNpcAt holds the time it was
     * stored.
     */
    private static WeakReference<class_1297> lastNpc = new WeakReference<>(null);
    private static long lastNpcAt;

    private EasyNpcCompat() {
    }

    public static boolean installed() {
        // True when any one of four mod ids is loaded; the other checks return false without it.
        return FabricLoader.getInstance().isModLoaded("easy_npc")
                || FabricLoader.getInstance().isModLoaded("easy_npc_bundle")
                || FabricLoader.getInstance().isModLoaded("easy_npc_config_ui")
                || FabricLoader.getInstance().isModLoaded("easy_npc_core");
    }

    public static boolean isEasyNpcTool(class_1799 stack) {
        if (stack == null || stack.method_7960() || !installed()) return false;
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId != null) {
            String namespace = itemId.method_12836().toLowerCase(Locale.ROOT);
            String path = itemId.method_12832().toLowerCase(Locale.ROOT);
            // Any item in a matching namespace counts; otherwise the path must name the mod and
            // also contain a tool-like word, as in "mymod:easy_npc_wand".
            if (namespace.contains("easy_npc") || namespace.contains("easynpc")) return true;
            if ((path.contains("easy_npc") || path.contains("easynpc")) && (path.contains("wand") || path.contains("config") || path.contains("move") || path.contains("tool"))) {
                return true;
            }
        }
        // Fallback: class name and translation key must together show both a mod marker and a
        // tool-like word, and the two may come from different sources.
        String className = stack.method_7909().getClass().getName().toLowerCase(Locale.ROOT);
        String translationKey = stack.method_7909().method_7876().toLowerCase(Locale.ROOT);
        boolean looksEasy = className.contains("easy_npc")
                || className.contains("easynpc")
                || translationKey.contains("easy_npc")
                || translationKey.contains("easynpc");
        boolean looksWand = className.contains("wand")
                || className.contains("config")
                || className.contains("move")
                || className.contains("tool")
                || translationKey.contains("wand")
                || translationKey.contains("config")
                || translationKey.contains("move")
                || translationKey.contains("tool");
        return looksEasy && looksWand;
    }

    public static boolean isEasyNpc(class_1297 entity) {
        if (entity == null || !installed()) return false;
        class_2960 typeId = class_7923.field_41177.method_10221(entity.method_5864());
        if (typeId != null) {
            String namespace = typeId.method_12836().toLowerCase(Locale.ROOT);
            String path = typeId.method_12832().toLowerCase(Locale.ROOT);
            if (namespace.contains("easy_npc")
                    || namespace.contains("easynpc")
                    || path.contains("easy_npc")
                    || path.contains("easynpc")) {
                return true;
            }
        }
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        // Fallback for entity types whose registry id does not name the mod.
        return className.contains("easy_npc") || className.contains("easynpc");
    }

    public static void rememberInteraction(class_1297 entity) {
        // Only recognised Easy NPC entities replace the remembered one.
        if (!isEasyNpc(entity)) return;
        lastNpc = new WeakReference<>(entity);
        lastNpcAt = System.currentTimeMillis();
    }

    public static class_1297 rememberedNpc() {
        class_1297 entity = lastNpc.get();
        // Discarded when removed, when its level is not the one the client currently holds, or
        // when stored more than 120 000 ms ago.
        if (entity == null || entity.method_31481() || entity.method_37908() != class_310.method_1551().field_1687) return null;
        return System.currentTimeMillis() - lastNpcAt <= 120_000L ? entity : null;
    }

    public static class_1297 screenNpc(class_437 screen) {
        if (!isEasyNpcScreen(screen)) return null;
        try {
            // The returned value may be an entity itself or a wrapper whose getEntity method
            // yields the entity.
            Object value = screen.getClass().getMethod("getEasyNPC").invoke(screen);
            class_1297 entity = value instanceof class_1297 found ? found : null;
            if (entity == null && value != null) {
                Class<?> api = Class.forName("de.markusbordihn.easynpc.entity.easynpc.EasyNPC");
                Object wrapped = api.getMethod("getEntity").invoke(value);
                if (wrapped instanceof class_1297 wrappedEntity) entity = wrappedEntity;
            }
            return entity != null && !entity.method_31481() && isEasyNpc(entity) ? entity : null;
        } catch (NoSuchMethodException absent) {
            return rememberedNpc();
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            return null;
        }
    }

    public static boolean isEasyNpcScreen(class_437 screen) {
        if (screen == null || !installed()) return false;
        String name = screen.getClass().getName().toLowerCase(Locale.ROOT);
        // Only screens in this package count, matched by class name prefix.
        return name.startsWith("de.markusbordihn.easynpc.configui.client.screen.configuration.");
    }
}
