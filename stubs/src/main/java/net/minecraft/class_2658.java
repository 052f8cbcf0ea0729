// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** CustomPayloadS2CPacket: carries a mod payload to the client. */
public final class class_2658 implements class_2596<class_2602> {
    private final class_8710 payload;

    public class_2658(class_8710 payload) { this.payload = payload; }

    @Override public void hostApply() { ServerPlayNetworking.hostDeliver(payload); }
}
