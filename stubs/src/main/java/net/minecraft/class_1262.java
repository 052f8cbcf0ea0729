// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.List;

/** Inventories: stacks saved under "Items" as one compound per non-empty slot, keyed by slot number. */
public final class class_1262 {
    public static class_2487 method_5426(class_2487 nbt, class_2371<class_1799> stacks, class_7225.class_7874 registries) {
        class_2487 items = new class_2487();
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            if (stack.method_7960()) continue;
            class_2487 entry = new class_2487();
            entry.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
            entry.method_10569("count", stack.method_7947());
            entry.method_10569("damage", stack.method_7919());
            class_9279 data = stack.method_57824(class_9334.field_49628);
            if (data != null) entry.method_10566("custom_data", data.method_57461());
            // Each stack is stored under its slot number as a compound key, whereas the game's
            // Inventories writes Items as a list whose entries carry a Slot byte.
            items.method_10566(Integer.toString(i), entry);
        }
        nbt.method_10566("Items", items);
        return nbt;
    }

    public static void method_5429(class_2487 nbt, List<class_1799> stacks, class_7225.class_7874 registries) {
        class_2487 items = nbt.method_10562("Items");
        for (int i = 0; i < stacks.size(); i++) {
            class_2487 entry = items.method_10562(Integer.toString(i));
            class_2960 id = class_2960.method_12829(entry.method_10558("id"));
            class_1792 item = id == null ? null : class_7923.field_41178.method_63535(id);
            if (item == null) continue;
            class_1799 stack = new class_1799(item, entry.method_10550("count"));
            stack.hostSetDamage(entry.method_10550("damage"));
            if (entry.method_10573("custom_data", 10)) stack.method_57379(class_9334.field_49628, class_9279.method_57456(entry.method_10562("custom_data")));
            stacks.set(i, stack);
        }
    }

    private class_1262() { }
}
