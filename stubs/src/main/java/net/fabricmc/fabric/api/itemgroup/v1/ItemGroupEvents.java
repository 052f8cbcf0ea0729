// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> EVENTS = new HashMap<>();

    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> key) {
        return EVENTS.computeIfAbsent(key, k -> EventFactory.createArrayBacked(ModifyEntries.class, hs -> e -> { for (ModifyEntries h : hs) h.modifyEntries(e); }));
    }

    /** Host hook: the tab's contents - the group's own entries (group may be null for a vanilla tab), then what mods added. */
    public static List<class_1799> hostEntries(class_5321<class_1761> key, class_1761 group) {
        List<class_1799> out = group == null ? new ArrayList<>() : group.hostEntries();
        modifyEntriesEvent(key).invoker().modifyEntries(item -> out.add(new class_1799(item)));
        return out;
    }

    public interface ModifyEntries { void modifyEntries(class_1761.class_7704 entries); }

    private ItemGroupEvents() { }
}
