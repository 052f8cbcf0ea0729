// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Registries: the host's static registries. Loading it also registers the vanilla blocks (which then load the items) and sounds. */
public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(class_7924.field_41255);
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.field_41225);
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>(class_7924.field_41210);
    public static final class_2378<class_1761> field_44687 = new class_2378<>(class_7924.field_44688);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);

    static {
        for (String c : new String[] {"class_2246", "class_3417"}) {
            try { Class.forName("net.minecraft." + c, true, class_7923.class.getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
    }

    private class_7923() { }
}
