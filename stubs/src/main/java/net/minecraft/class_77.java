// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ItemEntry: a loot entry that yields one item. */
public class class_77 {
    private final class_1935 item;

    private class_77(class_1935 item) { this.item = item; }

    public static class_77 method_411(class_1935 item) { return new class_77(item); }

    @Override public String toString() { return "item " + class_7923.field_41178.method_10221(item.method_8389()); }
}
