// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7225;

public final class LootTableEvents {
    public static final Event<Modify> MODIFY = EventFactory.createArrayBacked(Modify.class, hs -> (k, t, s, r) -> { for (Modify h : hs) h.modifyLootTable(k, t, s, r); });

    /** Host hook: builds a loot table as loading would (empty, as the host keeps no loot data) and lets MODIFY add to it. */
    public static class_52 hostLoad(class_5321<class_52> key, LootTableSource source) {
        class_52.class_53 builder = new class_52.class_53();
        MODIFY.invoker().modifyLootTable(key, builder, source, null);
        return builder.hostBuild();
    }

    public interface Modify { void modifyLootTable(class_5321<class_52> key, class_52.class_53 table, LootTableSource source, class_7225.class_7874 registries); }

    private LootTableEvents() { }
}
