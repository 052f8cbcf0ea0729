// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** LootPool: its conditions and entries. */
public class class_55 {
    private final List<class_219> conditions;
    private final List<class_77> entries;

    private class_55(List<class_219> conditions, List<class_77> entries) { this.conditions = List.copyOf(conditions); this.entries = List.copyOf(entries); }

    public static class_56 method_347() { return new class_56(); }

    @Override public String toString() { return "Pool{if " + conditions + " then " + entries + "}"; }

    /** Builder. */
    public static class class_56 {
        private final List<class_219> conditions = new ArrayList<>();
        private final List<class_77> entries = new ArrayList<>();

        public class_56 method_356(class_219 condition) { conditions.add(condition); return this; }

        public class_56 method_351(class_77 entry) { entries.add(entry); return this; }

        class_55 hostBuild() { return new class_55(conditions, entries); }
    }
}
