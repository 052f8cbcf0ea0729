// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.serialization;

import java.util.function.Function;

/** A block codec: here it only keeps the factory that rebuilds the block from its settings. */
public final class MapCodec<A> {
    private final Function<Object, ? extends A> factory;

    private MapCodec(Function<Object, ? extends A> factory) { this.factory = factory; }

    @SuppressWarnings("unchecked")
    public static <S, A> MapCodec<A> of(Function<S, ? extends A> factory) { return new MapCodec<>((Function<Object, ? extends A>) factory); }

    public A create(Object settings) { return factory.apply(settings); }
}
