/*
 * Builds the campfire blocks and items as static fields. register() files them under Whiteout ids,
 * creates the block entity type, adds four items to the class_7706.field_41060 group, adds the
 * twigs feature to tagged biomes and adds matches and firewood to some built-in chest tables.
 * register() must run before any FieldCampfireEntity is constructed, because that constructor
 * reads TYPE, which is null until then. fuelSeconds is the one table of burn values the campfire
 * block consults.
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

public final class CampfireContent {
    public static final FieldCampfireBlock FIRE = new FieldCampfireBlock(class_4970.class_2251
            .method_9630(class_2246.field_17350)
            .method_63500(class_5321.method_29179(class_7924.field_41254, Whiteout.id("field_campfire")))
            .method_9632(0.6f)
            .method_9631(state -> state.method_11654(FieldCampfireBlock.LIT) ? 14
                    : state.method_11654(FieldCampfireBlock.EMBERS) ? 5 : 0));

    public static final DryTwigsBlock TWIGS = new DryTwigsBlock(class_4970.class_2251
            .method_9630(class_2246.field_10428)
            .method_63500(class_5321.method_29179(class_7924.field_41254, Whiteout.id("dry_twigs")))
            .method_9634().method_9618());

    public static final class_1792 BRANCHES = new BranchesItem(Whiteout.itemSettings("dry_branches"));
    public static final class_1792 FIREWOOD = new CampfireSupplyItem(Whiteout.itemSettings("firewood"), false);
    public static final class_1792 MATCHES = new CampfireSupplyItem(
            Whiteout.itemSettings("matches").method_7895(16), true);
    /**
     * Non-final and null until register() stores the registered block entity type here.
     */
    public static class_2591<FieldCampfireEntity> TYPE;

    private CampfireContent() {
    }

    public static void register() {
        class_2378.method_10230(class_7923.field_41175, Whiteout.id("field_campfire"), FIRE);
        class_2378.method_10230(class_7923.field_41175, Whiteout.id("dry_twigs"), TWIGS);
        // The twigs block gets a plain class_1747 item rather than a dedicated item class.
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("dry_twigs"),
                new class_1747(TWIGS, Whiteout.itemSettings("dry_twigs").method_63685()));
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("dry_branches"), BRANCHES);
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("firewood"), FIREWOOD);
        class_2378.method_10230(class_7923.field_41178, Whiteout.id("matches"), MATCHES);
        // The type is bound to FIRE only, so FieldCampfireEntity::new serves just the field
        // campfire block.
        TYPE = class_2378.method_10230(class_7923.field_41181, Whiteout.id("field_campfire"),
                FabricBlockEntityTypeBuilder.create(FieldCampfireEntity::new, FIRE).build());
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(BRANCHES);
            entries.method_45421(FIREWOOD);
            entries.method_45421(MATCHES);
            entries.method_45421(TWIGS);
        });
        // Twigs go in as the dry_twigs feature, in the class_2893.class_2895.field_13178 step, for
        // biomes carrying either tag.
        BiomeModifications.addFeature(BiomeSelectors
                        .tag(class_6908.field_36517)
                        .or(BiomeSelectors.tag(class_6908.field_36515)),
                class_2893.class_2895.field_13178,
                class_5321.method_29179(class_7924.field_41245, Whiteout.id("dry_twigs")));
        LootTableEvents.MODIFY.register((key, table, source, registries) -> {
            String path = key.method_29177().method_12832();
            // Only built-in tables in the minecraft namespace qualify: every chests/village/ path,
            // plus the igloo chest and abandoned mineshaft tables. A table whose source is not
            // built-in is left alone even if its key matches.
            if (source.isBuiltin()
                    && key.method_29177().method_12836().equals("minecraft")
                    && (path.startsWith("chests/village/") || path.equals("chests/igloo_chest") || path.equals("chests/abandoned_mineshaft"))) {
                // Two separate pools are added, so MATCHES (behind class_219.method_932(0.35f))
                // and FIREWOOD (behind 0.5f) are each decided on their own.
                table.method_336(class_55.method_347()
                        .method_356(class_219.method_932(0.35f))
                        .method_351(class_77.method_411(MATCHES)));
                table.method_336(class_55.method_347()
                        .method_356(class_219.method_932(0.5f))
                        .method_351(class_77.method_411(FIREWOOD)));
            }
        });
    }

    /**
     * Checks run in order and the first hit wins. An exact item match beats either tag, and a
     * stack in both tags gets 240, not 60. Stack size is ignored. A result of 0 means not fuel,
     * and FieldCampfireBlock then goes on to try the other uses.
     */
    public static int fuelSeconds(class_1799 stack) {
        if (stack.method_31574(BRANCHES)) return 25;
        if (stack.method_31574(FIREWOOD)) return 120;
        if (stack.method_31574(class_1802.field_8713) || stack.method_31574(class_1802.field_8665)) return 180;
        if (stack.method_31573(class_3489.field_15539)) return 240;
        if (stack.method_31573(class_3489.field_15537)) return 60;
        return 0;
    }
}
