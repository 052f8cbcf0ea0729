// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1058;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_707;

/** Keeps the client particle factories per particle type; a factory is made with its sprites on first use. */
public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    private final Map<class_2396<?>, PendingParticleFactory<?>> pending = new HashMap<>();
    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();

    public static ParticleFactoryRegistry getInstance() { return INSTANCE; }

    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> factory) { pending.put(type, factory); }

    @SuppressWarnings("unchecked")
    public static class_707<class_2394> hostFactory(class_2396<?> type) {
        return (class_707<class_2394>) INSTANCE.factories.computeIfAbsent(type, t -> {
            PendingParticleFactory<?> p = INSTANCE.pending.get(t);
            return p == null ? null : p.create(new Sprites(new class_1058(null)));
        });
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(class_4002 provider);
    }

    private record Sprites(class_1058 sprite) implements class_4002 {
        @Override public class_1058 method_74304() { return sprite; }
        @Override public class_1058 method_18139(class_5819 random) { return sprite; }
    }

    private ParticleFactoryRegistry() {
    }
}
