/*
 * Renders a headlamp strap, lens and goggles on the head of a player model for players listed in
 * the snapshot's accessory and goggle sets. It skips invisible players and the local player in the
 * hidden camera case. The constructor builds the three cuboids once, and render reads the snapshot
 * each frame to decide which of them to draw and whether the lens glows.
 */
package dev.whiteout.client;

import dev.whiteout.Whiteout;

import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/** Draws the headlamp and goggles on the player's head. */
public final class LampFeature extends class_3887<class_742, class_591<class_742>> {
    /**
     * Parts of one model built against a 64 by 32 texture; lens and goggles share the UV origin
     * 32, 0.
     */
    private final class_630 strap, lens, goggles;

    public LampFeature(class_3883<class_742, class_591<class_742>> context) {
        super(context);
        class_5609 data = new class_5609();
        data.method_32111().method_32117("strap",
                class_5606.method_32108().method_32101(0, 0).method_32097(-5.2f, -6.7f, -5.2f, 10.4f, 2f, 10.4f),
                class_5603.field_27701);
        data.method_32111().method_32117("lens",
                class_5606.method_32108().method_32101(32, 0).method_32097(-1.5f, -6.8f, -6.5f, 3f, 2.5f, 1.5f),
                class_5603.field_27701);
        data.method_32111().method_32117("goggles",
                class_5606.method_32108().method_32101(32, 0).method_32097(-4.5f, -4.5f, -5.7f, 9f, 2.6f, 0.8f),
                class_5603.field_27701);
        class_630 root = class_5607.method_32110(data, 64, 32).method_32109();
        strap = root.method_32086("strap"); lens = root.method_32086("lens");
        goggles = root.method_32086("goggles");
    }

    /**
     * True only when the player being drawn is the local player and also the camera entity, and
     * the perspective option's method_31034 check passes.
     */
    private static boolean hideForLocalFirstPerson(class_742 player) {
        class_310 client = class_310.method_1551();
        return client.field_1724 == player && client.method_1560() == player
                && client.field_1690.method_31044().method_31034();
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertices, int light,
                            class_742 player, float limbSwing, float limbSwingAmount,
                            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean lamp = Bridge.snapshot.accessories.contains(player.method_5845());
        boolean gogglesEquipped = Bridge.snapshot.goggles.contains(player.method_5845());
        if ((!lamp && !gogglesEquipped) || player.method_5767() || hideForLocalFirstPerson(player)) return;
        // Pushing and then applying the head part's transform makes the pieces follow the head's
        // rotation; the pop at the end keeps that transform out of later drawing.
        matrices.method_22903();
        ((class_591<?>) method_17165()).field_3398.method_22703(matrices);
        class_4588 overlay = vertices.getBuffer(class_1921.method_23578(Whiteout.id("textures/entity/headlamp.png")));
        if (gogglesEquipped) goggles.method_22698(matrices, overlay, light, class_4608.field_21444);
        if (lamp) {
            strap.method_22698(matrices, overlay, light, class_4608.field_21444);
            // The lens glows only while the lamp is on, has charge and no blackout is counting
            // down. 15728880 is the packed full light level 0xF000F0; otherwise the lens uses the
            // scene light.
            boolean lit = WhiteoutClient.lampOn && WhiteoutClient.charge() > 0 && dev.whiteout.client.ZoneEvents.blackoutTicks == 0;
            lens.method_22698(matrices, overlay, lit ? 15728880 : light, class_4608.field_21444);
        }
        matrices.method_22909();
    }
}
