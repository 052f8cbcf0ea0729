// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** DefaultedList: a fixed-size list whose clear() resets every slot to the default. */
public final class class_2371<E> extends AbstractList<E> {
    private final List<E> items;
    private final E fallback;

    private class_2371(List<E> items, E fallback) { this.items = items; this.fallback = fallback; }

    public static <E> class_2371<E> method_10213(int size, E fallback) {
        Objects.requireNonNull(fallback);
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, fallback)), fallback);
    }

    @Override public E get(int index) { return items.get(index); }
    @Override public E set(int index, E element) { return items.set(index, Objects.requireNonNull(element)); }
    @Override public int size() { return items.size(); }
    @Override public void clear() { Collections.fill(items, fallback); }
}
