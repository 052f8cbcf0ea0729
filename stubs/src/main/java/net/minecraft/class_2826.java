// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** 16x16x16 block states; written to a buffer as (index, state id) pairs of the non-air cells. */
public class class_2826 {
    private static final List<class_2680> IDS = new ArrayList<>();
    private static final Map<class_2680, Integer> BY_STATE = new IdentityHashMap<>();
    private class_2680[] states;

    /**
     * The argument is ignored in this stub, while the game's section builds its containers from
     * it.
     */
    public class_2826(class_11897 palettes) { }
    class_2680 hostGet(class_2338 p) { return states == null ? null : states[index(p)]; }
    void hostSet(class_2338 p, class_2680 s) { if (states == null) states = new class_2680[4096]; states[index(p)] = s.method_26215() ? null : s; }
    private static int index(class_2338 p) { return (p.method_10264() & 15) << 8 | (p.method_10260() & 15) << 4 | p.method_10263() & 15; }

    public void method_12257(class_2540 buf) {
        int n = 0;
        if (states != null) for (class_2680 s : states) if (s != null) n++;
        buf.writeInt(n);
        if (states != null) for (int i = 0; i < states.length; i++) if (states[i] != null) { buf.writeShort(i); buf.writeInt(id(states[i])); }
    }
    public void method_12258(class_2540 buf) {
        int n = buf.readInt();
        if (n < 0 || n > 4096) throw new IllegalArgumentException("Bad section size " + n);
        states = n == 0 ? null : new class_2680[4096];
        for (int k = 0; k < n; k++) {
            int i = buf.readShort() & 4095, id = buf.readInt();
            synchronized (IDS) { if (id < 0 || id >= IDS.size()) throw new IllegalArgumentException("Bad state id " + id); states[i] = IDS.get(id); }
        }
    }
    /**
     * Ids follow the order in which states are first written, not the game's fixed block-state id
     * registry.
     */
    private static int id(class_2680 s) {
        synchronized (IDS) { return BY_STATE.computeIfAbsent(s, k -> { IDS.add(k); return IDS.size() - 1; }); }
    }
}
