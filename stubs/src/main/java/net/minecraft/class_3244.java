// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ServerPlayNetworkHandler: a packet sent to the player is applied on the in-process client. */
public class class_3244 {
    public void method_14364(class_2596<?> packet) { packet.hostApply(); }
}
