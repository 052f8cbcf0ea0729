// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import host.Host;

/** ClientPlayNetworkHandler: the client's connection to the server player; a new object per connection. */
public class class_634 {
    private final class_3222 serverPlayer;
    private boolean closed;

    public class_634(class_3222 serverPlayer) { this.serverPlayer = serverPlayer; }

    public class_3222 hostServerPlayer() { return serverPlayer; }

    public void hostClose() { closed = true; }

    public boolean hostClosed() { return closed; }

    /** sendChatCommand: the client's own commands first (as Fabric does), else the server runs it (without its slash) as this player. */
    public void method_45730(String command) { if (!net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.hostRun(command)) Host.later(() -> serverPlayer.method_5682().method_3734().method_44252(serverPlayer.method_5671(), command)); }
}
