// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Factory of the entity render layers. */
public final class class_12249 {
    public static class_1921 method_75994(class_2960 texture) { return class_1921.hostLayer("entity_cutout", texture); }

    private class_12249() {
    }
}
