/*
 * Builds and registers the campfire and twigs blocks, their items and the campfire block entity
 * type. It then hooks them into a creative tab, a generated feature in two biome tags, and chest
 * loot. The block and item instances are created at class load, but TYPE stays null until
 * register() runs. FieldCampfireEntity construction and the server ticker lookup in
 * FieldCampfireBlock both depend on it being set. fuelSeconds is the one table FieldCampfireBlock
 * consults to decide whether a held stack is fuel and how much it adds.
 */
package dev.whiteout.campfire;

import dev.whiteout.Whiteout;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_219;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2893;
import net.minecraft.class_3489;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_55;
import net.minecraft.class_6908;
import net.minecraft.class_77;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** The outdoor campfire and its very small survival kit. */
public final class CampfireContent {
    /**
     * Light follows block state: 14 while lit, 5 when only embers remain, otherwise 0. LIT is
     * checked first, so a state carrying both flags gives 14.
     */
    public static final FieldCampfireBlock FIRE = new FieldCampfireBlock(class_4970.class_2251.method_9630(class_2246.field_17350).method_9632(0.6f)
            .method_9631(state -> state.method_11654(FieldCampfireBlock.LIT) ? 14 : state.method_11654(FieldCampfireBlock.EMBERS) ? 5 : 0));

    public static final DryTwigsBlock TWIGS = new DryTwigsBlock(class_4970.class_2251.method_9630(class_2246.field_10428)
            .method_9634().method_9618());
    public static final class_1792 BRANCHES = new BranchesItem(new class_1792.class_1793());
    public static final class_1792 FIREWOOD = new CampfireSupplyItem(new class_1792.class_1793(), false);
    /**
     * Matches get a maximum damage of 16. Each successful strike in FieldCampfireBlock costs one
     * point, and the matches tooltip shows what is left.
     */
    public static final class_1792 MATCHES = new CampfireSupplyItem(new class_1792.class_1793().method_7895(16), true);

    /**
     * Set only inside register(). Anything reading it earlier sees null.
     */
    public static class_2591<FieldCampfireEntity> TYPE;

    private CampfireContent() {}

    public static void register() {
        class_2378.method_10230(class_7923.field_41175, Whiteout.id("field_campfire"), FIRE);
        class_2378.method_10230(class_7923.field_41175, Whiteout.id("dry_twigs"), TWIGS);
        // The twigs block item is built inline and kept in no field, so later code here cannot
        // refer to it directly.
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("dry_twigs"), new class_1747(TWIGS, new class_1792.class_1793()));
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("dry_branches"), BRANCHES);
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("firewood"), FIREWOOD);
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("matches"), MATCHES);

        TYPE = class_2378.method_10230(class_7923.field_41181, Whiteout.id("field_campfire"),
                FabricBlockEntityTypeBuilder.create(FieldCampfireEntity::new, FIRE).build());

        // Adds branches, firewood, matches and the twigs block's item to one existing creative
        // tab.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(BRANCHES);
            entries.method_45421(FIREWOOD);
            entries.method_45421(MATCHES);
            entries.method_45421(TWIGS);
        });
        // Adds the placed feature keyed dry_twigs, at the given generation step, to every biome in
        // either of the two tags.
        BiomeModifications.addFeature(
                BiomeSelectors.tag(class_6908.field_36517)
                        .or(BiomeSelectors.tag(class_6908.field_36515)),
                class_2893.class_2895.field_13178,
                class_5321.method_29179(class_7924.field_41245, Whiteout.id("dry_twigs")));

        // A table qualifies only if it is built in and in the minecraft namespace. That means
        // every village chest path, the igloo chest, or the abandoned mineshaft chest. A data pack
        // table reusing one of those ids is skipped by the isBuiltin check.
        LootTableEvents.MODIFY.register((key, table, source, registries) -> {
            String path = key.method_29177().method_12832();
            boolean village = source.isBuiltin()
                    && key.method_29177().method_12836().equals("minecraft")
                    && (path.startsWith("chests/village/") || path.equals("chests/igloo_chest"));
            boolean uncharted = source.isBuiltin()
                    && key.method_29177().method_12836().equals("minecraft")
                    && path.equals("chests/abandoned_mineshaft");
            // Both groups receive identical pools, so the two flags only decide whether to
            // continue. Each pool rolls on its own: a 35% chance of one matches item and a 50%
            // chance of one firewood.
            if (!village && !uncharted) return;

            table.method_336(class_55.method_347()
                    .method_356(class_219.method_932(0.35f))
                    .method_351(class_77.method_411(MATCHES)));
            table.method_336(class_55.method_347()
                    .method_356(class_219.method_932(0.50f))
                    .method_351(class_77.method_411(FIREWOOD)));
        });
    }

    /** Seconds of burn contributed by a fuel stack. */
    public static int fuelSeconds(class_1799 stack) {
        if (stack.method_31574(BRANCHES)) return 25;
        if (stack.method_31574(FIREWOOD)) return 120;
        if (stack.method_31574(class_1802.field_8713) || stack.method_31574(class_1802.field_8665)) return 180;
        if (stack.method_31573(class_3489.field_15539)) return 240;
        if (stack.method_31573(class_3489.field_15537)) return 60;
        return 0;
    }
}
