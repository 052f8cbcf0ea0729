// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Items: the vanilla items the mod reads, plus an item for every vanilla block and a shovel, under vanilla ids. */
public final class class_1802 {
    static {
        try { Class.forName("net.minecraft.class_2246", true, class_1802.class.getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }

    public static final class_1792 field_8162 = reg("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8713 = reg("coal", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8665 = reg("charcoal", new class_1792(new class_1792.class_1793()));

    static {
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (!block.hostSettings.air && block != class_2246.field_10036 && block != class_2246.field_22089 && block != class_2246.field_10164 && id.method_12836().equals("minecraft") && !class_7923.field_41178.method_10250(id))
                reg(id.method_12832(), new class_1747(block, new class_1792.class_1793()));
        }
        reg("wooden_shovel", new class_1821(new class_1792.class_1793().method_7895(59)));
        reg("iron_shovel", new class_1821(new class_1792.class_1793().method_7895(250)));
        // This empty bucket picks up no fluid, since class_1755 acts only for water; the game's
        // empty bucket fills from a fluid source.
        reg("bucket", new class_1755(class_3612.field_15906, new class_1792.class_1793().method_7889(16)));
        reg("water_bucket", new class_1755(class_3612.field_15910, new class_1792.class_1793().method_7889(1)));
        class_3489.field_15539.members().add(class_2246.field_10037.method_8389());
        class_3489.field_15537.members().add(class_2246.field_9975.method_8389());
    }

    private static class_1792 reg(String path, class_1792 item) { return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item); }

    private class_1802() { }
}
