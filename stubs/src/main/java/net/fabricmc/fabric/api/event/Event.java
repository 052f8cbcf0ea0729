// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Handlers run in registration order; invoker() is the combined handler, rebuilt on each registration. */
public final class Event<T> {
    private final List<T> handlers = new ArrayList<>();
    private final Function<List<T>, T> combine;
    private T invoker;

    /** combine gets the handlers registered so far (a snapshot). */
    public Event(Function<Iterable<T>, T> combine) { this(combine::apply, 0); }

    Event(T[] empty, Function<T[], T> combine) { this(list -> combine.apply(list.toArray(empty)), 0); }

    private Event(Function<List<T>, T> combine, int unused) { this.combine = combine; invoker = combine.apply(List.of()); }

    public void register(T handler) {
        handlers.add(handler);
        invoker = combine.apply(List.copyOf(handlers));
    }

    public T invoker() { return invoker; }
}
