// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** IntProperty. */
public final class class_2758 extends class_2769<Integer> {
    private final List<Integer> values = new ArrayList<>();

    private class_2758(String name, int min, int max) {
        super(name, Integer.class);
        for (int i = min; i <= max; i++) values.add(i);
    }

    public static class_2758 method_11867(String name, int min, int max) { return new class_2758(name, min, max); }
    @Override public List<Integer> method_11898() { return values; }
}
