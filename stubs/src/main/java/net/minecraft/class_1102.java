// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The usual sound fields: position, loop, volume, pitch, attenuation. */
public abstract class class_1102 implements class_1113 {
    protected class_1111 sound;
    protected final class_2960 id;
    protected final class_3419 category;
    protected final class_5819 random;
    protected float field_5442 = 1f, field_5441 = 1f;
    protected double field_5439, field_5450, field_5449;
    protected boolean field_5446, field_18936;
    protected int field_5451;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;

    protected class_1102(class_2960 id, class_3419 category, class_5819 random) { this.id = id; this.category = category; this.random = random; }

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) { this(sound.comp_3319(), category, random); }

    @Override public class_2960 method_4775() { return id; }
    @Override public class_3419 method_4774() { return category; }
    @Override public class_1111 method_4776() { return sound; }
    @Override public float method_4781() { return field_5442; }

    /** Resolves the sound file when played: one of the files the loaded sounds.json files give its id, or null. */
    class_1111 hostResolve(class_1144 manager) { return sound = manager.hostFile(id, random); }
}
