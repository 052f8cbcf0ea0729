// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The goals of a mob by priority: a goal starts when it can, runs while it should, stops when it must. */
public class class_1355 {
    private static final class Entry {
        final int priority; final class_1352 goal; boolean running;
        Entry(int priority, class_1352 goal) { this.priority = priority; this.goal = goal; }
    }
    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }
    public void method_6280(class_1352 goal) {
        goals.removeIf(e -> {
            if (e.goal != goal) return false;
            if (e.running) e.goal.method_6270();
            return true;
        });
    }
    /** One tick: stops what should not continue, starts what can, ticks what runs. */
    public void method_6275() {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && !e.goal.method_6266()) { e.running = false; e.goal.method_6270(); }
            else if (!e.running && e.goal.method_6264() && free(e)) { e.running = true; e.goal.method_6269(); }
        }
        for (Entry e : new ArrayList<>(goals)) if (e.running && goals.contains(e)) e.goal.method_6268();
    }
    /** A goal may start when no running goal of higher or equal priority holds one of its controls. */
    private boolean free(Entry candidate) {
        for (Entry e : goals) {
            if (!e.running || e == candidate) continue;
            for (class_1352.class_4134 c : candidate.goal.method_6271())
                if (e.goal.method_6271().contains(c)) {
                    if (e.priority <= candidate.priority || !e.goal.method_6267()) return false;
                    e.running = false;
                    e.goal.method_6270();
                }
        }
        return true;
    }
}
