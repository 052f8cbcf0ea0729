// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** The client's own player: a view of the server player (same inventory), synced every client tick. */
public class class_746 extends class_742 {
    public final class_634 field_3944;
    public class_744 field_3913;
    private final class_3222 server;

    public class_746(class_638 world, class_3222 server, class_634 handler, class_744 input) {
        super(world, server);
        this.server = server;
        field_3944 = handler;
        field_3913 = input;
    }

    public class_3222 hostServerPlayer() { return server; }

    /** The client's own player hears the sounds it makes at once, at its place. */
    @Override public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().method_1483().method_4873(new Heard(sound, volume, pitch, method_19538()));
    }

    private static final class Heard extends class_1102 {
        Heard(class_3414 sound, float volume, float pitch, class_243 at) {
            super(sound, class_3419.field_15248, class_5819.method_43047());
            field_5442 = volume; field_5441 = pitch; field_5439 = at.field_1352; field_5450 = at.field_1351; field_5449 = at.field_1350;
        }
    }

    /** Host: copies position, rotation, velocity, game mode and permission level from the server player. */
    public void hostSync() { hostCopy(server); }
}
