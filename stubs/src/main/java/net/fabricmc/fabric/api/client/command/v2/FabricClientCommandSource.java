// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.command.v2;

/** The source of a client command; the mod's client commands read nothing from it. */
public interface FabricClientCommandSource { }
