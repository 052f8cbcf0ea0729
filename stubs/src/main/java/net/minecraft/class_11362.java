// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** NbtWriteView: a WriteView into a compound. */
public final class class_11362 implements class_11372 {
    final class_2487 nbt;

    class_11362(class_2487 nbt) { this.nbt = nbt; }

    @Override public void method_71465(String key, int value) { nbt.method_10569(key, value); }
    @Override public void method_71472(String key, boolean value) { nbt.method_10556(key, value); }
    @Override public void method_71464(String key, float value) { nbt.method_10548(key, value); }
}
