/*
 * Adds a head-lamp and goggles layer to player rendering. The constructor builds three boxes into
 * one 64×32 textured model and keeps the baked parts. Each render call finds the entity behind the
 * render state and checks the snapshot's UUID sets. It then draws only the goggles, the strap and
 * lens, or both, following the model's head transform. The lens renders at full brightness while
 * the client lamp is on, charged and free of blackout.
 */
package dev.whiteout.client;

import dev.whiteout.Whiteout;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

/** Draws the head lamp and goggles on players listed in the bridge snapshot. */
public final class LampFeature extends class_3887<class_10055, class_591> {
    /**
     * Baked once per feature and reused for every player drawn.
     */
    private final class_630 strap, lens, goggles;
    public LampFeature(class_3883<class_10055, class_591> ctx) {
        super(ctx);
        class_5609 data = new class_5609();
        // A 10.4×2×10.4 band slightly wider than the 8-unit head; the lens and goggles share
        // texture offset (32,0).
        data.method_32111().method_32117("strap", class_5606.method_32108().method_32101(0,0).method_32097(-5.2F,-6.7F,-5.2F,10.4F,2.0F,10.4F), class_5603.field_27701);
        data.method_32111().method_32117("lens", class_5606.method_32108().method_32101(32,0).method_32097(-1.5F,-6.8F,-6.5F,3.0F,2.5F,1.5F), class_5603.field_27701);
        data.method_32111().method_32117("goggles", class_5606.method_32108().method_32101(32,0).method_32097(-4.5F,-4.5F,-5.7F,9.0F,2.6F,0.8F), class_5603.field_27701);
        // The names looked up here must match those given to method_32117 above.
        class_630 baked = class_5607.method_32110(data, 64, 32).method_32109();
        strap = baked.method_32086("strap");
        lens = baked.method_32086("lens");
        goggles = baked.method_32086("goggles");
    }

    /**
     * True when the player is the local player seen through their own eyes in first person.
     */
    private static boolean hideForLocalFirstPerson(class_742 player) {
        // Checking the camera entity as well means the accessories still show when the local
        // player views through another entity.
        class_310 client = class_310.method_1551();
        return client.field_1724 == player
                && client.method_1560() == player
                && client.field_1690.method_31044().method_31034();
    }

    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, class_10055 state, float animYaw, float animPitch) {
        class_310 client = class_310.method_1551();
        // The render state carries only an entity id, so the player is resolved from the world and
        // non-players are skipped.
        if (client.field_1687 == null || !(client.field_1687.method_8469(state.field_53528) instanceof class_742 player)) return;
        boolean lamp = Bridge.snapshot.accessories.contains(player.method_5845());
        boolean goggles = Bridge.snapshot.goggles.contains(player.method_5845());
        if ((!lamp && !goggles) || player.method_5767() || hideForLocalFirstPerson(player)) return;
        matrices.method_22903();
        // Push/pop keeps the head transform from leaking into later layers, and the head transform
        // makes the parts follow head rotation.
        this.method_17165().field_3398.method_22703(matrices);
        class_1921 layer = class_12249.method_75994(Whiteout.id("textures/entity/headlamp.png"));
        if (goggles) {
            queue.method_73491(this.goggles, matrices, layer, light, class_4608.field_21444, null);
        }
        if (lamp) {
            queue.method_73491(this.strap, matrices, layer, light, class_4608.field_21444, null);
            // 15728880 is the packed full-bright light value, so the lit lens ignores the
            // surrounding light.
            queue.method_73491(this.lens, matrices, layer, WhiteoutClient.lampOn && WhiteoutClient.charge() > 0 && ZoneEvents.blackoutTicks == 0 ? 15728880 : light, class_4608.field_21444, null);
        }
        matrices.method_22909();
    }
}
