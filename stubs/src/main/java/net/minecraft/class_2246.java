// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.function.Function;

/** Blocks: the vanilla blocks the mod reads, each registered under its vanilla id. */
public final class class_2246 {
    public static final class_2248 field_10124 = reg("air", class_2248::new, s().hostAir());
    public static final class_2248 field_10340 = reg("stone", class_2248::new, s().method_9632(1.5f));
    public static final class_2248 field_10474 = reg("granite", class_2248::new, s().method_9632(1.5f));
    public static final class_2248 field_10508 = reg("diorite", class_2248::new, s().method_9632(1.5f));
    public static final class_2248 field_10115 = reg("andesite", class_2248::new, s().method_9632(1.5f));
    public static final class_2248 field_28888 = reg("deepslate", class_2248::new, s().method_9632(3f));
    public static final class_2248 field_27165 = reg("tuff", class_2248::new, s().method_9632(1.5f));
    /**
     * Grass block, podzol and mycelium are plain blocks in this stub with no snowy state property,
     * which the game's own block classes give them.
     */
    public static final class_2248 field_10219 = reg("grass_block", class_2248::new, s().method_9632(0.6f));
    public static final class_2248 field_10566 = reg("dirt", class_2248::new, s().method_9632(0.5f));
    public static final class_2248 field_10253 = reg("coarse_dirt", class_2248::new, s().method_9632(0.5f));
    public static final class_2248 field_10520 = reg("podzol", class_2248::new, s().method_9632(0.5f));
    public static final class_2248 field_28685 = reg("rooted_dirt", class_2248::new, s().method_9632(0.5f));
    public static final class_2248 field_37576 = reg("mud", class_2248::new, s().method_9632(0.5f));
    public static final class_2248 field_10402 = reg("mycelium", class_2248::new, s().method_9632(0.6f));
    public static final class_2248 field_28681 = reg("moss_block", class_2248::new, s().method_9632(0.1f));
    public static final class_2248 field_10194 = reg("dirt_path", class_2248::new, s().method_9632(0.65f));
    public static final class_2248 field_10445 = reg("cobblestone", class_2248::new, s().method_9632(2f));
    public static final class_2248 field_9989 = reg("mossy_cobblestone", class_2248::new, s().method_9632(2f));
    /**
     * Sand, red sand and gravel are plain blocks here, while the game makes them falling blocks.
     */
    public static final class_2248 field_10102 = reg("sand", class_2248::new, s().method_9632(0.5f));
    public static final class_2248 field_10534 = reg("red_sand", class_2248::new, s().method_9632(0.5f));
    public static final class_2248 field_10255 = reg("gravel", class_2248::new, s().method_9632(0.6f));
    public static final class_2248 field_9975 = reg("spruce_planks", class_2248::new, s().method_9632(2f));
    public static final class_2248 field_10037 = reg("spruce_log", settings -> new class_2248(settings) {
        { method_9590(method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.field_11052)); }
        @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12496); }
    }, s().method_9632(2f));
    public static final class_2248 field_9988 = reg("spruce_leaves", class_2397::new, s().method_9632(0.2f).method_22488());
    public static final class_2248 field_10033 = reg("glass", class_8923::new, s().method_9632(0.3f).method_22488());
    public static final class_2248 field_10477 = reg("snow", class_2488::new, s().method_9632(0.1f));
    public static final class_2248 field_10491 = reg("snow_block", class_2248::new, s().method_9632(0.2f));
    public static final class_2248 field_27879 = reg("powder_snow", class_2248::new, s().method_9632(0.25f).method_9634());
    /**
     * These plants are plain blocks with no collision that break at once; in the game they are
     * plant blocks that can also be replaced by placing another block into them.
     */
    public static final class_2248 field_10479 = reg("short_grass", class_2248::new, s().method_9634().method_9618());
    public static final class_2248 field_10112 = reg("fern", class_2248::new, s().method_9634().method_9618());
    public static final class_2248 field_10214 = reg("tall_grass", class_2248::new, s().method_9634().method_9618());
    public static final class_2248 field_10313 = reg("large_fern", class_2248::new, s().method_9634().method_9618());
    public static final class_2248 field_10428 = reg("dead_bush", class_2248::new, s().method_9634().method_9618());
    public static final class_2248 field_16999 = reg("sweet_berry_bush", class_2248::new, s().method_9634());
    public static final class_2248 field_10036 = reg("fire", class_2248::new, s().method_9634().method_9618().method_9631(state -> 15));
    public static final class_2248 field_22089 = reg("soul_fire", class_2248::new, s().method_9634().method_9618().method_9631(state -> 10));
    /**
     * Lava is a plain block in this stub, while the game's lava is a fluid block backed by the
     * lava fluid.
     */
    public static final class_2248 field_10164 = reg("lava", class_2248::new, s().method_9634().method_9631(state -> 15));
    public static final class_2248 field_16541 = reg("lantern", class_3749::new, s().method_9632(3.5f).method_9626(class_2498.field_11533).method_9631(state -> 15));
    public static final class_2248 field_17350 = reg("campfire", class_3922::new, s().method_9632(2f).method_22488().method_9631(state -> state.method_11654(class_2741.field_12548) ? 15 : 0));

    static {
        // Block tags get members only from these additions; the game fills them from data packs.
        class_3481.field_15475.members().add(field_10037);
        class_3481.field_15503.members().add(field_9988);
        try { Class.forName("net.minecraft.class_1802", true, class_2246.class.getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
    }

    private static class_4970.class_2251 s() { return class_4970.class_2251.method_9637(); }

    private static class_2248 reg(String path, Function<class_4970.class_2251, class_2248> factory, class_4970.class_2251 settings) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_10230(class_7923.field_41175, id, factory.apply(settings.method_63500(class_5321.method_29179(class_7924.field_41254, id))));
    }

    private class_2246() { }
}
