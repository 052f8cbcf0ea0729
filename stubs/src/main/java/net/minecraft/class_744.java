// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Player input: held movement keys and the movement vector. */
public class class_744 {
    public class_10185 field_54155 = new class_10185(false, false, false, false, false, false, false);
    protected class_241 field_55868 = class_241.field_1340;

    public void method_3129() { }

    public class_241 hostMovement() { return field_55868; }
}
