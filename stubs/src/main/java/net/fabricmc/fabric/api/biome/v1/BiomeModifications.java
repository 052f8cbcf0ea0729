// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.class_2893;
import net.minecraft.class_5321;

/** Records the features mods add to biomes; hostFeatures answers which apply to a biome. */
public final class BiomeModifications {
    private static final List<Added> ADDED = new ArrayList<>();

    public static void addFeature(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<?> feature) { ADDED.add(new Added(selector, step, feature)); }

    /** Host hook: the features added to a biome with these tags, in the order they were added. */
    public static List<Added> hostFeatures(BiomeSelectionContext biome) { return ADDED.stream().filter(a -> a.selector().test(biome)).toList(); }

    public record Added(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<?> feature) { }

    private BiomeModifications() { }
}
