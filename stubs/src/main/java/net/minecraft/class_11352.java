// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** NbtReadView: a ReadView over a compound. */
public final class class_11352 implements class_11368 {
    final class_2487 nbt;
    final class_7225.class_7874 registries;

    private class_11352(class_2487 nbt, class_7225.class_7874 registries) { this.nbt = nbt; this.registries = registries; }

    public static class_11368 method_71417(class_8942 reporter, class_7225.class_7874 registries, class_2487 nbt) { return new class_11352(nbt, registries); }

    @Override public int method_71424(String key, int fallback) { return nbt.method_10573(key, 99) ? nbt.method_10550(key) : fallback; }
    @Override public boolean method_71433(String key, boolean fallback) { return nbt.method_10573(key, 99) ? nbt.method_10577(key) : fallback; }
    @Override public float method_71423(String key, float fallback) { return nbt.method_10573(key, 99) ? nbt.method_10583(key) : fallback; }
}
