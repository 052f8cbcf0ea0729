/*
 * Block half of the field campfire. It carries three boolean properties, can be waterlogged, and
 * routes player use to the entity's CampfireFuel. Adding fuel, lighting with MATCHES or using a
 * class_1821 item changes the fuel, then FieldCampfireEntity.changed() rewrites LIT and EMBERS,
 * which drive light level and particles. Ticking and every fuel change happen only where
 * method_8608() is false; the other side only draws particles from the state.
 */
package dev.whiteout.campfire;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_10225;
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
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3414;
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

public final class FieldCampfireBlock extends class_2237 implements class_3737 {
    public static final MapCodec<FieldCampfireBlock> CODEC = method_54094(FieldCampfireBlock::new);
    public static final class_2746 LIT = class_2741.field_12548;
    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    /**
     * Custom flag set while the entity still has embers; with LIT it drives light level and
     * display ticks.
     */
    public static final class_2746 EMBERS = class_2746.method_11825("embers");

    public FieldCampfireBlock(class_4970.class_2251 settings) {
        super(settings);
        // Every fire starts unlit, dry and without embers, and placement returns exactly this
        // state.
        method_9590(field_10647.method_11664()
                .method_11657(LIT, false)
                .method_11657(WATERLOGGED, false)
                .method_11657(EMBERS, false));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Each property set in the constructor must be registered here too, or the default state
        // could not carry it.
        builder.method_11667(LIT, WATERLOGGED, EMBERS);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        return method_9541(1, 0, 1, 15, 7, 15);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Null refuses placement, so a fire is never placed into fluid and always starts with
        // WATERLOGGED false.
        return ctx.method_8045().method_8316(ctx.method_8037()).method_15769() ? method_9564() : null;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        // Unlike the twigs, only a block below whose field_11036 face passes method_26206 supports
        // the fire.
        return world.method_8320(pos.method_10074()).method_26206(world, pos.method_10074(), class_2350.field_11036);
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_4538 world, class_10225 tickView, class_2338 pos, class_2350 direction, class_2338 from, class_2680 neighbor, class_5819 random) {
        // While waterlogged, every neighbour update schedules a class_3612.field_15910 tick with
        // that fluid's method_15789 delay.
        if (state.method_11654(WATERLOGGED))
            tickView.method_64312(pos, class_3612.field_15910, class_3612.field_15910.method_15789(world));
        // Only an update from the field_11033 side can remove the fire, and only if the survival
        // check then fails.
        if (direction == class_2350.field_11033 && !state.method_26184(world, pos))
            return class_2246.field_10124.method_9564();
        return super.method_9559(state, world, tickView, pos, direction, from, neighbor, random);
    }

    @Override
    protected class_3610 method_9545(class_2680 state) {
        return state.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(state);
    }

    @Override
    public boolean method_10311(class_1936 world, class_2338 pos, class_2680 state, class_3610 fluid) {
        // When the interface default accepts the fluid, the fuel is put out and changed() clears
        // LIT and EMBERS at once instead of waiting for the next entity tick.
        boolean filled = class_3737.super.method_10311(world, pos, state, fluid);
        if (filled && !world.method_8608() && world.method_8321(pos) instanceof FieldCampfireEntity fire) {
            fire.fuel.extinguish();
            fire.changed();
        }
        return filled;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new FieldCampfireEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // No ticker exists where method_8608() is true; method_31618 builds it against
        // CampfireContent.TYPE.
        return world.method_8608() ? null : method_31618(type, CampfireContent.TYPE,
                (level, pos, blockState, blockEntity) -> FieldCampfireEntity.tick(level, pos, blockState, blockEntity));
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Checks run in a fixed order: permission, entity presence, fuel, MATCHES, then class_1821
        // items. The first that applies decides the result.
        if (!player.method_7294() || !world.method_8505(player, pos))
            return class_1269.field_5814;
        if (!(world.method_8321(pos) instanceof FieldCampfireEntity fire))
            return class_1269.field_52423;
        int fuel = CampfireContent.fuelSeconds(stack);
        // Any stack with a positive fuelSeconds ends here with field_5812, even when the fire is
        // wet or full, so it never reaches the later checks. Example: FIREWOOD gives 120, and if
        // fuel.add(120) succeeds one item is removed unless the player passes method_68878().
        if (fuel > 0) {
            if (!world.method_8608()) {
                // A waterlogged fire takes nothing; the stack is kept and only the message is
                // shown.
                if (state.method_11654(WATERLOGGED)) {
                    player.method_7353(class_2561.method_43471("message.whiteout.campfire_wet"), true);
                } else if (fire.fuel.add(fuel)) {
                    if (!player.method_68878()) stack.method_7934(1);
                    fire.changed();
                    status(player, fire);
                    sound(world, pos, class_3417.field_14718);
                } else {
                    player.method_7353(class_2561.method_43471("message.whiteout.campfire_full"), true);
                }
            }
            return class_1269.field_5812;
        }
        if (stack.method_31574(CampfireContent.MATCHES)) {
            if (!world.method_8608()) {
                if (state.method_11654(WATERLOGGED)) {
                    player.method_7353(class_2561.method_43471("message.whiteout.campfire_wet"), true);
                } else if (fire.fuel.ignite()) {
                    if (!player.method_68878())
                        stack.method_7970(1, player, hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
                    fire.changed();
                    sound(world, pos, class_3417.field_15145);
                    status(player, fire);
                } else {
                    player.method_7353(class_2561.method_43471(fire.fuel.burning
                            ? "message.whiteout.campfire_lit" : "message.whiteout.campfire_need_fuel"), true);
                }
            }
            return class_1269.field_5812;
        }
        // A class_1821 item acts only while the fire burns or has embers, so a cold fire leaves
        // the stack undamaged and falls through.
        if (stack.method_7909() instanceof class_1821 && (fire.fuel.burning || fire.fuel.embers > 0)) {
            if (!world.method_8608()) {
                fire.fuel.extinguish();
                fire.changed();
                sound(world, pos, class_3417.field_15102);
                if (!player.method_68878())
                    stack.method_7970(1, player, hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
            }
            return class_1269.field_5812;
        }
        // Nothing matched: an empty stack gets field_52423, anything else gets field_5811.
        return stack.method_7960() ? class_1269.field_52423 : class_1269.field_5811;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // This path only reports status and returns field_5812 on both sides.
        if (!world.method_8608() && world.method_8321(pos) instanceof FieldCampfireEntity fire) status(player, fire);
        return class_1269.field_5812;
    }

    private static void status(class_1657 player, FieldCampfireEntity fire) {
        // The first argument names the condition, with burning taking priority over embers and
        // cold as the fallback. The second is the raw fuel.fuel value.
        player.method_7353(class_2561.method_43469("message.whiteout.campfire_status",
                class_2561.method_43471(fire.fuel.burning ? "message.whiteout.fire_burning"
                        : fire.fuel.embers > 0 ? "message.whiteout.fire_embers" : "message.whiteout.fire_cold"),
                fire.fuel.fuel), true);
    }

    private static void sound(class_1937 world, class_2338 pos, class_3414 sound) {
        // All three interaction sounds go through here, at 0.7f and 1f in class_3419.field_15245.
        world.method_8396(null, pos, sound, class_3419.field_15245, 0.7f, 1f);
    }

    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        // Nothing is shown while waterlogged or when neither LIT nor EMBERS is set.
        if (state.method_11654(WATERLOGGED) || !state.method_11654(LIT) && !state.method_11654(EMBERS)) return;
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 0.45;
        double z = pos.method_10260() + 0.5;
        if (state.method_11654(LIT)) {
            // Horizontal jitter is (method_43058() - 0.5) * 0.4, so a draw of 0.9 shifts the
            // particle 0.16 from the centre.
            world.method_8406(class_2398.field_11240, x + (random.method_43058() - 0.5) * 0.4, y,
                    z + (random.method_43058() - 0.5) * 0.4, 0, 0.015, 0);
            // One call in three adds a second particle 0.2 higher, and one in twelve plays a
            // sound.
            if (random.method_43048(3) == 0) world.method_8406(class_2398.field_17430, x, y + 0.2, z, 0, 0.025, 0);
            if (random.method_43048(12) == 0)
                world.method_8486(x, y, z, class_3417.field_17483, class_3419.field_15245, 0.35f, 0.9f, false);
        } else if (random.method_43048(5) == 0) {
            world.method_8406(class_2398.field_11251, x, y - 0.15, z, 0, 0.015, 0);
        }
    }
}
