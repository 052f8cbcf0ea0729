// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** LootTable: here only the pools it was built with (what mods added is recorded, no loot is rolled). */
public class class_52 {
    private final List<class_55> pools;

    private class_52(List<class_55> pools) { this.pools = List.copyOf(pools); }

    public List<class_55> hostPools() { return pools; }

    @Override public String toString() { return "LootTable" + pools; }

    /** Builder. */
    public static class class_53 {
        private final List<class_55> pools = new ArrayList<>();

        public class_53 method_336(class_55.class_56 pool) { pools.add(pool.hostBuild()); return this; }

        public class_52 hostBuild() { return new class_52(pools); }
    }
}
