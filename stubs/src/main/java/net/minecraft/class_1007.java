// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

/** The player renderer: built once; mods add features to it when it is built. */
public class class_1007 extends class_922<class_10055, class_591> {
    public class_1007(class_5617.class_5618 context) {
        super(context, new class_591(playerModel()));
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers("minecraft:player", this, f -> hostAddFeature(cast(f)), context);
    }

    @SuppressWarnings("unchecked")
    private static class_3887<class_10055, class_591> cast(class_3887<?, ?> f) { return (class_3887<class_10055, class_591>) f; }

    private static class_630 playerModel() {
        class_5609 data = new class_5609();
        data.method_32111().method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32097(-4, -8, -4, 8, 8, 8), class_5603.field_27701);
        return class_5607.method_32110(data, 64, 64).method_32109();
    }

    /** Draws the features for one player, looked up by id as the features do. */
    public void hostRender(class_1297 player, class_4587 matrices, class_11659 queue, int light) {
        class_10055 state = new class_10055();
        state.field_53528 = player.method_5628();
        // The living-entity transform: turned to the body's yaw, model space flipped and raised, player scale.
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - player.method_36454()));
        matrices.method_22905(-0.9375f, -0.9375f, 0.9375f);
        matrices.method_46416(0, -1.501f, 0);
        for (class_3887<class_10055, class_591> feature : features)
            feature.method_4199(matrices, queue, light, state, 0f, 0f);
        matrices.method_22909();
    }
}
