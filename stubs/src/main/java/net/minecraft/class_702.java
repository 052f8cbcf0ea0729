// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

/** The client's live particles: spawned through the registered factories, ticked every client tick. */
public class class_702 {
    private final List<class_703> particles = new ArrayList<>();

    /** Spawns a particle; a type with no factory makes none (null). */
    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_707<class_2394> factory = ParticleFactoryRegistry.hostFactory(parameters.method_10295());
        class_638 world = class_310.method_1551().field_1687;
        if (factory == null || world == null) return null;
        class_703 particle = factory.method_3090(parameters, world, x, y, z, velocityX, velocityY, velocityZ, class_5819.method_43047());
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void method_3057() {
        for (class_703 particle : new ArrayList<>(particles)) particle.method_3070();
        particles.removeIf(p -> !p.method_3086());
    }

    public List<class_703> hostParticles() { return particles; }
}
