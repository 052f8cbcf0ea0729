// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** A living entity: status effects and what it holds in its hands. */
public class class_1309 extends class_1297 {
    protected final Set<class_6880<class_1291>> effects = new HashSet<>();
    private class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;
    protected float forwardSpeed, sidewaysSpeed;

    protected class_1309(String typeId, class_1937 world) { super(typeId, world); }
    public boolean method_6059(class_6880<class_1291> effect) { return effects.contains(effect); }
    public void hostEffect(class_6880<class_1291> effect, boolean on) { if (on) effects.add(effect); else effects.remove(effect); }
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }
    public class_1799 method_6047() { return mainHand; }
    public class_1799 method_6079() { return offHand; }
    public void method_6122(class_1268 hand, class_1799 stack) { if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack; }
    public boolean method_6128() { return false; }
    public void method_5930(float v) { forwardSpeed = v; }
    public void method_5938(float v) { sidewaysSpeed = v; }

    /** Starting a sprint; the survival mixin may cancel it. */
    @Override public void method_5728(boolean sprinting) { super.method_5728(sprinting); }
}
