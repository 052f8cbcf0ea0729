// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** BlockEntityUpdateS2CPacket. The client world shares the server's block entities, so applying it changes nothing. */
public final class class_2622 implements class_2596<class_2602> {
    private final class_2586 blockEntity;

    private class_2622(class_2586 blockEntity) { this.blockEntity = blockEntity; }

    public static class_2622 method_38585(class_2586 blockEntity) { return new class_2622(blockEntity); }
}
