// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** EntityHitResult: the entity a use aimed at. */
public class class_3966 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) { this.entity = entity; }

    public class_1297 method_17782() { return entity; }
}
