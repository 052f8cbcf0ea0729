// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** SoundEvents the mod plays; each is registered under its vanilla id. */
public final class class_3417 {
    public static final class_3414 field_14718 = reg("block.wood.place");
    public static final class_3414 field_15145 = reg("item.flintandsteel.use");
    public static final class_3414 field_15102 = reg("block.fire.extinguish");
    public static final class_3414 field_17483 = reg("block.campfire.crackle");
    public static final class_3414 field_15081 = reg("block.lever.click");
    public static final class_6880<class_3414> field_15152 = new class_6880<>(reg("block.note_block.bass"));

    private static class_3414 reg(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private class_3417() { }
}
