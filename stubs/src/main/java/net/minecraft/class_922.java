// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Renders a living entity's model and its features. */
public abstract class class_922<S, M> implements class_3883<S, M> {
    protected final M model;
    protected final List<class_3887<S, M>> features = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model) { this.model = model; }

    @Override
    public M method_4038() { return model; }

    public boolean hostAddFeature(class_3887<S, M> feature) { return features.add(feature); }

    public List<class_3887<S, M>> hostFeatures() { return features; }
}
