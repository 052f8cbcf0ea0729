/*
 * Holds a CampfireFuel and the most recent weather exposure for one campfire. The server ticker
 * runs once a second per campfire. It derives exposure from overhead cover, rain and the zones in
 * Store, advances the fuel, and calls changed() to save and mirror burning and embers into block
 * state. FieldCampfireBlock also calls changed() after each player action. Fuel, embers, burning
 * and exposure go to NBT, and the same NBT reaches clients through the update packet and initial
 * chunk data.
 */
package dev.whiteout.campfire;

import dev.whiteout.CampfireFuel;
import dev.whiteout.Store;
import dev.whiteout.Zone;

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

/** Fuel slowly changes a normal fire into embers and, eventually, out. */
public final class FieldCampfireEntity extends class_2586 {
    public final CampfireFuel fuel = new CampfireFuel();
    public float exposure;

    public FieldCampfireEntity(class_2338 pos, class_2680 state) {
        super(CampfireContent.TYPE, pos, state);
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, FieldCampfireEntity fire) {
        // Each campfire updates once a second, staggered by position.
        if (world.method_8510() % 20L != Math.floorMod(pos.method_10063(), 20)) return;
        // The cast to a server world relies on the ticker being installed only on the server, as
        // FieldCampfireBlock does.
        fire.exposure = exposure((class_3218) world, pos);
        boolean wasBurning = fire.fuel.burning;
        fire.fuel.tick(fire.exposure, state.method_11654(FieldCampfireBlock.WATERLOGGED));
        // Marked changed whenever there is fire activity: it was burning, has embers, the block
        // shows embers, or LIT disagrees with burning. A cold, settled fire skips the save and
        // client update.
        if (wasBurning || fire.fuel.embers > 0
                || state.method_11654(FieldCampfireBlock.EMBERS) || (state.method_11654(FieldCampfireBlock.LIT)) != fire.fuel.burning) {
            fire.changed();
        }
    }

    public static float exposure(class_3218 world, class_2338 pos) {
        // A heightmap top more than one block above the fire means it is covered, so exposure is
        // 0. Example: a fire at y 64 under a surface at 66 gives 66 > 65, so it is sheltered.
        if (world.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260()) > pos.method_10264() + 1)
            return 0.0f;

        String dimension = world.method_27983().method_29177().toString();
        float storm = world.method_8419() ? 0.35f : 0.0f;
        float shelter = 0.0f;

        // Shelter zones keep the largest weight seen, and blizzard zones can raise storm above the
        // rain base. Example: rain 0.35, a blizzard zone of weight 0.8 and a shelter of weight 0.5
        // give 0.8 × (1 − 0.5) = 0.4.
        for (Zone zone : Store.get(world.method_8503()).data.zones) {
            float weight = zone.weight(pos.method_10263() + 0.5d, pos.method_10264() + 0.5d, pos.method_10260() + 0.5d, dimension);
            if (zone.shelter) shelter = Math.max(shelter, weight);
            else if (zone.blizzard) storm = Math.max(storm, weight);
        }
        return storm * (1.0f - shelter);
    }

    public void changed() {
        // The dirty mark comes before the world check, so the entity is flagged for saving even
        // before it is attached to a world.
        method_5431();
        if (field_11863 == null) return;
        class_2680 old = method_11010();
        class_2680 next = old.method_11657(FieldCampfireBlock.LIT, fuel.burning).method_11657(FieldCampfireBlock.EMBERS, fuel.embers > 0);
        // The block is rewritten only when LIT or EMBERS actually differ. Listeners are notified
        // every time, so clients also get fresh entity data when the block state is unchanged.
        if (!old.equals(next)) field_11863.method_8652(field_11867, next, 3);
        field_11863.method_8413(field_11867, old, next, 3);
    }

    @Override protected void method_11007(class_2487 nbt, class_7225.class_7874 lookup) {
        super.method_11007(nbt, lookup);
        nbt.method_10569("Fuel", fuel.fuel);
        nbt.method_10569("Embers", fuel.embers);
        nbt.method_10556("Burning", fuel.burning);
        nbt.method_10548("Exposure", exposure);
    }

    @Override protected void method_11014(class_2487 nbt, class_7225.class_7874 lookup) {
        super.method_11014(nbt, lookup);
        fuel.restore(nbt.method_10550("Fuel"), nbt.method_10550("Embers"), nbt.method_10577("Burning"));
        // A stored exposure outside 0 to 1 is clamped back into that range on load.
        exposure = Math.max(0.0f, Math.min(1.0f, nbt.method_10583("Exposure")));
    }

    /**
     * Initial chunk data carries the full saved NBT, so clients see fuel, embers, burning and
     * exposure straight away.
     */
    @Override public class_2487 method_16887(class_7225.class_7874 lookup) {
        return method_38244(lookup);
    }

    public class_2622 toUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override public class_2596 method_38235() {
        return toUpdatePacket();
    }
}
