// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ItemPlacementContext: places into the clicked block when it is air, else next to it on the clicked side. */
public class class_1750 extends class_1838 {
    private final class_2338 placePos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.hostHit());
        class_2338 clicked = context.method_8037();
        placePos = context.method_8045().method_8320(clicked).method_26215() ? clicked : clicked.method_10093(context.method_8038());
    }

    @Override public class_2338 method_8037() { return placePos; }
    public boolean method_7716() { return method_8045().method_8320(placePos).method_26215(); }
}
