/*
 * Block side of the field campfire. LIT and EMBERS mirror the entity's fuel, WATERLOGGED tracks
 * water, and together they drive light, particles and sounds. Use with a held item is tried in
 * order: fuel priced by CampfireContent.fuelSeconds, then matches, then a shovel; empty-handed use
 * reports status. Every change is made server side on the attached FieldCampfireEntity's fuel and
 * pushed back into block state through its changed() method. Fuel ticking runs only on the server,
 * through the entity's tick.
 */
package dev.whiteout.campfire;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1821;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

/** A campfire that burns fuel, fades to embers and can be doused. */
public final class FieldCampfireBlock extends class_2237 implements class_3737 {
    public static final MapCodec<FieldCampfireBlock> CODEC = method_54094(FieldCampfireBlock::new);
    public static final class_2746 LIT = class_2741.field_12548;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    /**
     * LIT and WATERLOGGED reuse shared properties; EMBERS is a property of this block alone.
     */
    public static final class_2746 EMBERS = class_2746.method_11825("embers");

    public FieldCampfireBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state is unlit, dry and without embers, so a freshly placed campfire is cold
        // until matches light it.
        method_9590(field_10647.method_11664()
                .method_11657(LIT, false).method_11657(WATERLOGGED, false).method_11657(EMBERS, false));
    }

    @Override protected MapCodec<? extends class_2237> method_53969() { return CODEC; }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(LIT, WATERLOGGED, EMBERS);
    }

    /**
     * Uses the model render type so the block's model is drawn.
     */
    @Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        // Outline is 14 by 14 pixels and 7 pixels tall.
        return method_9541(1.0, 0.0, 1.0, 15.0, 7.0, 15.0);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Returning null when the spot already holds fluid cancels the placement. A campfire
        // therefore never starts wet by placement, and BranchesItem keeps its branches because the
        // result is not accepted.
        return ctx.method_8045().method_8316(ctx.method_8037()).method_15769()
                ? method_9564() : null;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        // Needs a full upward face below. Unlike the twigs there is no fluid check, because water
        // reaches the campfire by filling instead.
        return world.method_8320(pos.method_10074()).method_26206(world, pos.method_10074(), class_2350.field_11036);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbor,
                                     class_1936 world, class_2338 pos, class_2338 neighborPos) {
        // While waterlogged, each neighbour update schedules a water tick so the contained water
        // keeps flowing out.
        if (state.method_11654(WATERLOGGED)) world.method_39281(pos, class_3612.field_15910, class_3612.field_15910.method_15789(world));
        // Only an update from below can remove the campfire; losing that support turns it into
        // air.
        if (direction == class_2350.field_11033 && !state.method_26184(world, pos)) return class_2246.field_10124.method_9564();
        return super.method_9559(state, direction, neighbor, world, pos, neighborPos);
    }

    @Override
    protected class_3610 method_9545(class_2680 state) {
        // A waterlogged campfire reports still water, which is what lets water flow out from it.
        return state.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(state);
    }

    /** Filling the campfire with water puts it out. */
    @Override
    public boolean method_10311(class_1936 world, class_2338 pos, class_2680 state, class_3610 fluid) {
        // The fire is put out only when the inherited fill logic accepts the water, and only on
        // the server. changed() then clears LIT and EMBERS in the block state.
        boolean filled = class_3737.super.method_10311(world, pos, state, fluid);
        if (filled && !world.method_8608() && world.method_8321(pos) instanceof FieldCampfireEntity fire) {
            fire.fuel.extinguish();
            fire.changed();
        }
        return filled;
    }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new FieldCampfireEntity(pos, state);
    }

    @Override public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world, class_2680 state, class_2591<T> type) {
        // The client gets no ticker. The server gets FieldCampfireEntity::tick only when the
        // requested type is CampfireContent.TYPE.
        return world.field_9236 ? null : method_31618(type, CampfireContent.TYPE, FieldCampfireEntity::tick);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        // A player who cannot build, or may not modify this position, gets a fail before any item
        // is used.
        if (!player.method_7294() || !world.method_8505(player, pos))
            return class_9062.field_47733;
        // Without the expected block entity, interaction passes on to the empty-hand handler
        // below.
        if (!(world.method_8321(pos) instanceof FieldCampfireEntity fire))
            return class_9062.field_47731;

        // Fuel is tested first. Example: firewood gives 120. If fire.fuel.add accepts it, one item
        // is used outside creative and status is shown. If add returns false, the player is told
        // the fire is full and keeps the item.
        int fuel = CampfireContent.fuelSeconds(stack);
        if (fuel > 0) {
            if (!world.field_9236) {
                // A wet campfire refuses fuel and the item is kept. The interaction still counts
                // as handled on both sides.
                if (state.method_11654(WATERLOGGED)) {
                    player.method_7353(class_2561.method_43471("message.whiteout.campfire_wet"), true);
                } else if (fire.fuel.add(fuel)) {
                    if (!player.method_7337()) stack.method_7934(1);
                    fire.changed();
                    status(player, fire);
                    world.method_8396(null, pos, class_3417.field_14718, class_3419.field_15245, 0.7f, 1f);
                } else {
                    player.method_7353(class_2561.method_43471("message.whiteout.campfire_full"), true);
                }
            }
            // Both sides report success. The client changes nothing, so all real state comes from
            // the server.
            return class_9062.method_55644(world.field_9236);
        }

        if (stack.method_31574(CampfireContent.MATCHES)) {
            if (!world.field_9236) {
                if (state.method_11654(WATERLOGGED)) {
                    player.method_7353(class_2561.method_43471("message.whiteout.campfire_wet"), true);
                } else if (fire.fuel.ignite()) {
                    // Each successful strike costs one point of durability, charged to the slot of
                    // the hand used: main hand or off hand.
                    if (!player.method_7337()) stack.method_7970(1, player,
                            hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
                    fire.changed();
                    world.method_8396(null, pos, class_3417.field_15145, class_3419.field_15245, 0.7f, 1f);
                    status(player, fire);
                } else {
                    player.method_7353(class_2561.method_43471(fire.fuel.burning
                            ? "message.whiteout.campfire_lit" : "message.whiteout.campfire_need_fuel"), true);
                }
            }
            return class_9062.method_55644(world.field_9236);
        }

        // A shovel puts out a fire that is burning or still holds embers. A fully cold fire falls
        // through to the final return.
        if (stack.method_7909() instanceof class_1821 && (fire.fuel.burning || fire.fuel.embers > 0)) {
            if (!world.field_9236) {
                fire.fuel.extinguish();
                fire.changed();
                world.method_8396(null, pos, class_3417.field_15102, class_3419.field_15245, 0.7f, 1f);
                if (!player.method_7337()) stack.method_7970(1, player,
                        hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
            }
            return class_9062.method_55644(world.field_9236);
        }
        // An empty hand passes on to the empty-hand handler, which shows status. Any other
        // unmatched item skips that default interaction.
        return stack.method_7960() ? class_9062.field_47731 : class_9062.field_47732;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // Empty-handed use only shows status, and only from the server.
        if (!world.field_9236 && world.method_8321(pos) instanceof FieldCampfireEntity fire) status(player, fire);
        return class_1269.method_29236(world.field_9236);
    }

    /**
     * The action-bar message combines a state word with the raw fuel value. Burning is checked
     * before embers, so a fire with both reads as burning.
     */
    private static void status(class_1657 player, FieldCampfireEntity fire) {
        player.method_7353(class_2561.method_43469("message.whiteout.campfire_status",
                class_2561.method_43471(fire.fuel.burning ? "message.whiteout.fire_burning"
                        : fire.fuel.embers > 0 ? "message.whiteout.fire_embers" : "message.whiteout.fire_cold"),
                fire.fuel.fuel), true);
    }

    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 rng) {
        // Wet or fully cold campfires show no effects.
        if (state.method_11654(WATERLOGGED) || !(state.method_11654(LIT) || state.method_11654(EMBERS))) return;
        double x = pos.method_10263() + 0.5d;
        double y = pos.method_10264() + 0.45d;
        double z = pos.method_10260() + 0.5d;
        // While lit, each call emits one particle spread up to 0.2 blocks either way horizontally.
        // One time in 3 it adds a second particle 0.2 higher, and one time in 12 it plays a quiet
        // sound. With only embers there is a 1 in 5 chance of a single particle slightly lower.
        if (state.method_11654(LIT)) {
            world.method_8406(class_2398.field_11240,
                    x + (rng.method_43058() - 0.5d) * 0.4d, y, z + (rng.method_43058() - 0.5d) * 0.4d,
                    0.0d, 0.015d, 0.0d);
            if (rng.method_43048(3) == 0) world.method_8406(class_2398.field_17430, x, y + 0.2d, z, 0.0d, 0.025d, 0.0d);
            if (rng.method_43048(12) == 0) world.method_8486(x, y, z, class_3417.field_17483,
                    class_3419.field_15245, 0.35f, 0.9f, false);
        } else if (rng.method_43048(5) == 0) {
            world.method_8406(class_2398.field_11251, x, y - 0.15d, z, 0.0d, 0.015d, 0.0d);
        }
    }
}
