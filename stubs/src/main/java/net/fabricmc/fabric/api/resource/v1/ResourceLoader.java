// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

/** Keeps the reload listeners of each resource type; hostReload runs them in registration order. */
public final class ResourceLoader {
    private static final Map<class_3264, ResourceLoader> LOADERS = new EnumMap<>(class_3264.class);
    private final Map<class_2960, class_4013> reloaders = new LinkedHashMap<>();

    public static ResourceLoader get(class_3264 type) { return LOADERS.computeIfAbsent(type, t -> new ResourceLoader()); }

    public void registerReloader(class_2960 id, class_4013 reloader) {
        if (reloaders.putIfAbsent(id, reloader) != null) throw new IllegalArgumentException("Reloader " + id + " is already registered");
    }

    /** Host hook: a resource reload - every registered listener reads the given manager. */
    public void hostReload(class_3300 manager) { for (class_4013 r : List.copyOf(reloaders.values())) r.method_14491(manager); }
}
