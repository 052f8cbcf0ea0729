// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** Draws an extra layer (a feature) on an entity's model. */
public abstract class class_3887<S, M> {
    private final class_3883<S, M> context;

    public class_3887(class_3883<S, M> context) { this.context = context; }

    public M method_17165() { return context.method_4038(); }

    public abstract void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance);
}
