// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.biome.v1;

import java.util.Set;
import net.minecraft.class_1959;
import net.minecraft.class_6862;

/** A biome as a selector sees it: here, the tags it has. */
public record BiomeSelectionContext(Set<class_6862<class_1959>> tags) {
    public boolean hasTag(class_6862<class_1959> tag) { return tags.contains(tag); }
}
