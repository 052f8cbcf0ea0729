// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A mob: its goals run each tick, its navigation walks it, its look control turns its head. */
public class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private boolean aiDisabled;

    public class_1308(class_1937 world, String typeId) { super(typeId, world); }
    public class_1408 method_5942() { return navigation; }
    public class_1333 method_5988() { return lookControl; }
    public boolean method_5987() { return aiDisabled; }
    public void method_5977(boolean v) { aiDisabled = v; }

    @Override public void method_5773() {
        super.method_5773();
        field_6201.method_6275();
        navigation.method_6360();
        lookControl.method_6231();
    }
}
