// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Starts the game's background music now and then; ticked every client tick. */
public class class_1142 {
    private final class_1144 sounds;
    private class_1113 field_5574;
    private int countdown = 100;

    class_1142(class_1144 sounds) { this.sounds = sounds; }

    public void method_18669() {
        if (field_5574 != null && !sounds.method_4877(field_5574)) {
            field_5574 = null;
            countdown = 1200;
        }
        if (field_5574 == null && --countdown <= 0) {
            field_5574 = new Music();
            sounds.method_4873(field_5574);
        }
    }

    public void method_4859() {
        if (field_5574 != null) sounds.method_4870(field_5574);
        field_5574 = null;
        countdown = 100;
    }

    public class_1113 hostCurrent() { return field_5574; }

    private static final class Music extends class_1102 {
        Music() { super(class_2960.method_60655("minecraft", "music.game"), class_3419.field_15253, class_5819.method_43047()); field_18936 = true; }
    }
}
