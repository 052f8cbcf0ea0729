// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ParticleTypes: the vanilla types the mod spawns, registered under their ids. */
public final class class_2398 {
    public static final class_2400 field_11240 = register("flame");
    public static final class_2400 field_17430 = register("campfire_cosy_smoke");
    public static final class_2400 field_11251 = register("smoke");
    public static final class_2400 field_11204 = register("cloud");
    public static final class_2400 field_28013 = register("snowflake");

    private static class_2400 register(String path) { return class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("minecraft", path), new class_2400(false)); }

    private class_2398() { }
}
