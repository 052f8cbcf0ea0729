// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** BlockEntity: position, world, cached state, and saving in both generations (NBT and write/read views). */
public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;
    /** Set by markDirty, cleared by whoever saves it. */
    public boolean hostDirty;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) { this.type = type; this.field_11867 = pos.method_10062(); this.cachedState = state; }

    public class_2591<?> method_11017() { return type; }
    public class_1937 method_10997() { return field_11863; }
    public void method_31662(class_1937 world) { field_11863 = world; }
    public class_2338 method_11016() { return field_11867; }
    public class_2680 method_11010() { return cachedState; }
    public void method_31664(class_2680 state) { cachedState = state; }
    public boolean method_61176(class_2680 state) { return type.method_20526(state); }
    public void method_5431() { hostDirty = true; }
    public void method_11012() { removed = true; }

    protected void method_11007(class_11372 view) { }
    protected void method_11014(class_11368 view) { }
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) { }
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) { }

    /** Saves through both generations of the save methods (a subclass overrides one of them). */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        method_11007(new class_11362(nbt));
        return nbt;
    }

    public final class_2487 method_38242(class_7225.class_7874 registries) {
        class_2487 nbt = method_38244(registries);
        nbt.method_10582("id", String.valueOf(class_7923.field_41181.method_10221(type)));
        nbt.method_10569("x", field_11867.method_10263());
        nbt.method_10569("y", field_11867.method_10264());
        nbt.method_10569("z", field_11867.method_10260());
        return nbt;
    }

    public final void method_58690(class_11368 view) {
        method_11014(view);
        if (view instanceof class_11352 nbtView) method_11014(nbtView.nbt, nbtView.registries);
    }

    /** Loads a block entity of the type named by "id" (null when unknown or not fit for the state). */
    public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_2591<?> type = id == null ? null : class_7923.field_41181.method_63535(id);
        if (type == null || !type.method_20526(state)) return null;
        class_2586 entity = type.method_11032(pos, state);
        entity.method_58690(class_11352.method_71417(class_8942.field_60348, registries, nbt));
        return entity;
    }

    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }
    public class_2596 method_38235() { return null; }
}
