// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** BlockWithEntity: a block whose states carry a block entity (the world creates it with method_10123). */
public abstract class class_2237 extends class_2248 {
    protected class_2237(class_4970.class_2251 settings) { super(settings); }

    @Override protected abstract MapCodec<? extends class_2237> method_53969();
    public abstract class_2586 method_10123(class_2338 pos, class_2680 state);
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) { return null; }
    @Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }

    @SuppressWarnings("unchecked")
    protected static <E extends class_2586, A extends class_2586> class_5558<A> method_31618(class_2591<A> given, class_2591<E> expected, class_5558<? super E> ticker) {
        return expected == given ? (class_5558<A>) ticker : null;
    }
}
