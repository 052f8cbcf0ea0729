/*
 * Registers the mod's blocks, items, block entity type and sound events as static fields, so each
 * registry call runs when the class initializes, in declaration order. onInitialize then adds two
 * creative item groups and hands the rest of the setup to PowerNetwork and GridManager. The three
 * device blocks share one DeviceBlock class told apart by an int kind (0 generator, 1 fuse panel,
 * 2 storage shelf) and share one DeviceEntity block entity type.
 */
package dev.whiteout.power;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class PowerDevices implements ModInitializer {
    /**
     * Builds every identifier under the "whiteout" namespace, so "fuse" becomes whiteout:fuse.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655("whiteout", path);
    }

    /**
     * Copies the lantern's block settings but replaces its light level: 15 while LIT is true, 0
     * otherwise. It is registered as a block only, with no item form.
     */
    public static final PoweredLantern LINKED_LANTERN = class_2378.method_10230(
            class_7923.field_41175,
            id("linked_lantern"),
            new PoweredLantern(class_4970.class_2251.method_9630(class_2246.field_16541)
                    .method_9631(state -> state.method_11654(PoweredLantern.LIT) ? 15 : 0)));

    public static final DeviceBlock GENERATOR = block("generator", 0);
    public static final DeviceBlock PANEL = block("fuse_panel", 1);
    public static final DeviceBlock SHELF = block("storage_shelf", 2);

    /**
     * Stack limits differ: fuel canisters, the linker and burnt fuses stack to 1, while empty
     * canisters and fuses stack to 16.
     */
    public static final class_1792 FUEL = item("fuel_canister", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 EMPTY_CAN = item("empty_canister", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 FUSE = item("fuse", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 CIRCUIT_LINKER = item("circuit_linker", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BURNT_FUSE = item("burnt_fuse", new class_1792(new class_1792.class_1793().method_7889(1)));

    public static final class_2248 ROTTEN_SPRUCE_PLANKS = buildingBlock(
            "rotten_spruce_planks",
            new class_2248(class_4970.class_2251.method_9630(class_2246.field_9975)));

    /**
     * Must stay below GENERATOR, PANEL and SHELF, because static fields initialize from top to
     * bottom and the builder would otherwise receive null blocks.
     */
    public static final class_2591<DeviceEntity> ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            id("power_device"),
            FabricBlockEntityTypeBuilder.create(DeviceEntity::new, GENERATOR, PANEL, SHELF).build());

    public static final class_3414 ENGINE = sound("generator_engine");
    public static final class_3414 PULL = sound("generator_pull");
    public static final class_3414 START = sound("generator_start");
    public static final class_3414 STOP = sound("generator_stop");
    public static final class_3414 CLICK = sound("fuse_click");
    public static final class_3414 FAIL = sound("generator_fail");

    /**
     * Registers the block and a matching block item under the same id, then returns the block so
     * it can be stored in a field.
     */
    static class_2248 buildingBlock(String name, class_2248 value) {
        class_2378.method_10230(class_7923.field_41175, id(name), value);
        class_2378.method_10230(class_7923.field_41178, id(name), new class_1747(value, new class_1792.class_1793()));
        return value;
    }

    /**
     * Creates a device block with strength 3 and non-opaque rendering, then registers a block item
     * for it under the same id.
     */
    static DeviceBlock block(String name, int kind) {
        DeviceBlock value = class_2378.method_10230(
                class_7923.field_41175,
                id(name),
                new DeviceBlock(
                        kind,
                        class_4970.class_2251.method_9637()
                                .method_9632(3F)
                                .method_22488()
                                .method_9626(class_2498.field_11533)
                                .method_9631(state -> state.method_11654(DeviceBlock.ACTIVE) ? kind == 1 ? 3 : 1 : 0)));
        class_2378.method_10230(class_7923.field_41178, id(name), new class_1747(value, new class_1792.class_1793()));
        return value;
    }

    static class_1792 item(String name, class_1792 value) {
        return class_2378.method_10230(class_7923.field_41178, id(name), value);
    }

    static class_3414 sound(String name) {
        return class_2378.method_10230(class_7923.field_41172, id(name), class_3414.method_47908(id(name)));
    }

    @Override
    public void onInitialize() {
        // The power_objects group lists the three devices and four loose items; burnt fuses and
        // the linked lantern are not placed in either group here.
        class_2378.method_10230(class_7923.field_44687, id("power_objects"), FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.whiteout.power_objects"))
                .method_47320(() -> new class_1799(GENERATOR))
                .method_47317((context, entries) -> {
                    entries.method_45421(GENERATOR);
                    entries.method_45421(PANEL);
                    entries.method_45421(SHELF);
                    entries.method_45421(FUEL);
                    entries.method_45421(EMPTY_CAN);
                    entries.method_45421(FUSE);
                    entries.method_45421(CIRCUIT_LINKER);
                })
                .method_47324());
        class_2378.method_10230(class_7923.field_44687, id("building_materials"), FabricItemGroup.builder()
                .method_47321(class_2561.method_43471("itemGroup.whiteout.building_materials"))
                .method_47320(() -> new class_1799(ROTTEN_SPRUCE_PLANKS))
                .method_47317((context, entries) -> entries.method_45421(ROTTEN_SPRUCE_PLANKS))
                .method_47324());
        // By the time this instance method runs, the class is already initialized, so every static
        // registration above has completed before these calls.
        PowerNetwork.register();
        GridManager.register();
    }
}
