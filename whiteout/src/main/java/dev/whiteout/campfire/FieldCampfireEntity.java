/*
 * Block entity that owns the campfire's CampfireFuel and its last exposure. It advances the fuel
 * once every 20 game ticks and mirrors the result into LIT and EMBERS. exposure mixes rain,
 * blizzard zones and shelter zones from Store into the factor passed to CampfireFuel.tick.
 * changed() must follow any fuel change so the block state and saved data catch up.
 */
package dev.whiteout.campfire;

import dev.whiteout.CampfireFuel;
import dev.whiteout.Store;
import dev.whiteout.Zone;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public final class FieldCampfireEntity extends class_2586 {
    public final CampfireFuel fuel = new CampfireFuel();
    public float exposure;

    public FieldCampfireEntity(class_2338 pos, class_2680 state) {
        super(CampfireContent.TYPE, pos, state);
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, FieldCampfireEntity fire) {
        // Runs one tick in 20, offset by floorMod of the position hash so fires spread across
        // ticks; a hash of -7 gives slot 13.
        if (world.method_75260() % 20 != Math.floorMod(pos.method_10063(), 20)) return;
        fire.exposure = exposure((class_3218) world, pos);

        boolean wasBurning = fire.fuel.burning;
        fire.fuel.tick(fire.exposure, state.method_11654(FieldCampfireBlock.WATERLOGGED));
        // changed() runs while anything is active, once more on the tick the fire goes out, and
        // whenever LIT disagrees with fuel.burning. A cold fire whose state already matches is
        // skipped.
        if (wasBurning || fire.fuel.embers > 0
                || state.method_11654(FieldCampfireBlock.EMBERS)
                || state.method_11654(FieldCampfireBlock.LIT) != fire.fuel.burning) {
            fire.changed();
        }
    }

    public static float exposure(class_3218 world, class_2338 pos) {
        // A method_8624 value above y + 1 for this column gives 0 before any zone is read.
        if (world.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260())
                > pos.method_10264() + 1) return 0f;

        String dimension = world.method_27983().method_29177().toString();
        float storm = world.method_8419() ? 0.35f : 0f;
        float shelter = 0f;
        for (Zone zone : Store.get(world.method_8503()).data.zones) {
            float weight = zone.weight(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, dimension);
            if (zone.shelter) shelter = Math.max(shelter, weight);
            else if (zone.blizzard) storm = Math.max(storm, weight);
        }
        // Storm starts at 0.35 when method_8419() is true, rises to the strongest blizzard zone
        // weight and is scaled by the strongest shelter. For example, blizzard 0.8 and shelter 0.5
        // give 0.8 * 0.5 = 0.4. A zone flagged as both counts only as shelter.
        return storm * (1f - shelter);
    }

    public void changed() {
        method_5431();
        if (field_11863 == null) return;
        class_2680 old = method_11010();
        class_2680 next = old
                .method_11657(FieldCampfireBlock.LIT, fuel.burning)
                .method_11657(FieldCampfireBlock.EMBERS, fuel.embers > 0);
        // The state is rewritten only when it differs, but method_8413 is always called, so a
        // change that moves only the fuel numbers still goes out.
        if (!old.equals(next)) field_11863.method_8652(field_11867, next, 3);
        field_11863.method_8413(field_11867, old, next, 3);
    }

    @Override
    protected void method_11007(class_11372 nbt) {
        super.method_11007(nbt);
        nbt.method_71465("Fuel", fuel.fuel);
        nbt.method_71465("Embers", fuel.embers);
        nbt.method_71472("Burning", fuel.burning);
        nbt.method_71464("Exposure", exposure);
    }

    @Override
    protected void method_11014(class_11368 nbt) {
        super.method_11014(nbt);
        fuel.restore(nbt.method_71424("Fuel", 0), nbt.method_71424("Embers", 0),
                nbt.method_71433("Burning", false));
        // A stored exposure is clamped into 0..1, so 1.7 loads as 1 and -0.2 as 0. Missing keys
        // fall back to 0, 0 and false.
        exposure = Math.max(0f, Math.min(1f, nbt.method_71423("Exposure", 0f)));
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 lookup) {
        return method_38244(lookup);
    }

    public class_2622 toUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return toUpdatePacket();
    }
}
