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

    /** Host: copies position, rotation, velocity, game mode and permission level from the server player. */
    public void hostSync() { hostCopy(server); }
}
