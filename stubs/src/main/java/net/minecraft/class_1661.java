// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.Arrays;

/** 36 main slots (0-8 the hotbar), 4 armour slots, the off hand at 40. */
public class class_1661 {
    public static final int MAIN = 36, OFF_HAND = 40;
    private final class_1799[] stacks = new class_1799[41];
    private int selected;

    public class_1661(class_1657 player) { Arrays.fill(stacks, class_1799.field_8037); }
    public int method_5439() { return stacks.length; }
    public class_1799 method_5438(int slot) { return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037; }
    public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack == null ? class_1799.field_8037 : stack; }
    public class_1799 method_7391() { return stacks[selected]; }
    public int hostSelected() { return selected; }
    /** Host: empties every slot, as the clear command does. */
    public void hostClear() { Arrays.fill(stacks, class_1799.field_8037); }
    /** Host: picks a hotbar slot (0-8), as the number keys do. */
    public void hostSelect(int slot) { if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot 1-9"); selected = slot; }
    public void method_5431() { }
    /** The first empty main slot, or -1. */
    public int method_7376() { for (int i = 0; i < MAIN; i++) if (stacks[i].method_7960()) return i; return -1; }

    /** Adds to matching stacks first, then to empty slots; true when all of it went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        for (int i = 0; i < MAIN && !stack.method_7960(); i++) {
            class_1799 s = stacks[i];
            if (s.method_7960() || !class_1799.method_31577(s, stack)) continue;
            int move = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
            if (move > 0) { s.method_7939(s.method_7947() + move); stack.method_7939(stack.method_7947() - move); }
        }
        while (!stack.method_7960()) {
            int free = method_7376();
            if (free < 0) return false;
            int move = Math.min(stack.method_7947(), stack.method_7914());
            class_1799 put = stack.method_7972();
            put.method_7939(move);
            stacks[free] = put;
            stack.method_7939(stack.method_7947() - move);
        }
        return true;
    }
}
