/*
 * Mod entry point that, on initialization, registers the network payload types, hooks the feature
 * modules into server tick and lifecycle events, and registers the mod's blocks, items, particle
 * type and item-group entries under the whiteout namespace. The static item and block fields are
 * built when the class loads, before onInitialize runs. Their registry keys come from the same id
 * paths used later for registration. Per-server stores are fetched when the server starts, saved
 * and cleared while it stops, and dropped from their static maps once it has stopped.
 */
package dev.whiteout;

import dev.whiteout.campfire.CampfireContent;
import dev.whiteout.director.DirectorActors;
import dev.whiteout.forest.ForestCommands;
import dev.whiteout.forest.ForestGatePayload;
import dev.whiteout.forest.ForestLoop;
import dev.whiteout.forest.ForestSectionsPayload;
import dev.whiteout.forest.ForestStore;
import dev.whiteout.forest.ForestTransitPayload;
import dev.whiteout.net.WhiteoutActionPayload;
import dev.whiteout.net.WhiteoutHeatmapPayload;
import dev.whiteout.net.WhiteoutNetwork;
import dev.whiteout.net.WhiteoutStatePayload;
import dev.whiteout.net.WhiteoutUiPayload;
import dev.whiteout.plot.PlotHeatmap;
import dev.whiteout.plot.PlotTools;
import dev.whiteout.plot.SpruceStampBlock;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Whiteout implements ModInitializer {
    public static final Logger LOG = LoggerFactory.getLogger("whiteout");

    /**
     * Identifiers built here share the whiteout namespace used by every registration below.
     */
    public static class_2960 id(String path) { return class_2960.method_60655("whiteout", path); }

    public static final class_2400 STORM = FabricParticleTypes.simple();
    /**
     * Each item's settings carry a registry key built from the same path it is registered under in
     * onInitialize, and the two must stay in step; for CONTROLLER that path is meteoresonator.
     */
    public static final class_1792 BATTERY = new class_1792(itemSettings("battery").method_7889(16));
    public static final class_1792 GOGGLES = new class_1792(itemSettings("goggles").method_7889(1));
    public static final class_1792 CONTROLLER = new class_1792(itemSettings("meteoresonator").method_7889(1));
    public static final class_1792 HEADLAMP = new class_1792(itemSettings("headlamp").method_7889(1));
    public static final class_1792 RADIO = new class_1792(itemSettings("radio").method_7889(1));
    /**
     * Both blocks get a registry key whose path matches the id they are registered under in
     * onInitialize.
     */
    public static final class_2248 RIME_GLASS = new class_8923(class_4970.class_2251.method_9630(class_2246.field_10033)
            .method_63500(class_5321.method_29179(class_7924.field_41254, id("rime_glass"))));
    public static final class_2248 SPRUCE_STAMP = new SpruceStampBlock(class_4970.class_2251.method_9630(class_2246.field_9975)
            .method_63500(class_5321.method_29179(class_7924.field_41254, id("spruce_stamp"))).method_9632(0.5f));

    /**
     * Returns fresh settings keyed to id(path), and callers chain further settings onto the
     * returned object.
     */
    public static class_1792.class_1793 itemSettings(String path) { return new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, id(path))); }

    @Override public void onInitialize() {
        // The action type and three state types are registered ahead of WhiteoutNetwork.register,
        // because Fabric refuses receivers for payload types that have not been registered.
        PayloadTypeRegistry.playC2S().register(WhiteoutActionPayload.ID, WhiteoutActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WhiteoutStatePayload.ID, WhiteoutStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WhiteoutUiPayload.ID, WhiteoutUiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WhiteoutHeatmapPayload.ID, WhiteoutHeatmapPayload.CODEC);
        WhiteoutNetwork.register();
        // These three forest types are registered during onInitialize, before any play connection
        // exists.
        PayloadTypeRegistry.playS2C().register(ForestTransitPayload.ID, ForestTransitPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ForestSectionsPayload.ID, ForestSectionsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ForestGatePayload.ID, ForestGatePayload.CODEC);
        CampfireContent.register();
        // END_SERVER_TICK listeners run in registration order each tick, so DirectorActors runs
        // before PlotHeatmap and ForestLoop.
        ServerTickEvents.END_SERVER_TICK.register(DirectorActors::tick);
        ServerTickEvents.END_SERVER_TICK.register(PlotHeatmap::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(DirectorActors::stopAll);
        StoryCommands.register();
        ForestCommands.register();
        ServerTickEvents.END_SERVER_TICK.register(ForestLoop::tick);
        // Fetches this server's forest store as soon as the server has started; the returned value
        // is not kept.
        ServerLifecycleEvents.SERVER_STARTED.register(ForestStore::get);
        // SERVER_STOPPING listeners run before SERVER_STOPPED, so actors are stopped and forest,
        // plot and heatmap state is cleared while the server is still up.
        ServerLifecycleEvents.SERVER_STOPPING.register(ForestLoop::clear);
        ServerLifecycleEvents.SERVER_STOPPING.register(PlotTools::clear);
        ServerLifecycleEvents.SERVER_STOPPING.register(PlotHeatmap::clear);
        // Removes the entry keyed by this server instance from ForestStore.STORES after shutdown.
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> ForestStore.STORES.remove(s));
        // Blocks go into one registry and the items wrapping them into another, each under the id
        // path its settings were keyed with.
        class_2378.method_10230(class_7923.field_41175, id("rime_glass"), RIME_GLASS);
        class_2378.method_10230(class_7923.field_41175, id("spruce_stamp"), SPRUCE_STAMP);
        class_2378.method_10230(class_7923.field_41178, id("spruce_stamp"), new class_1747(SPRUCE_STAMP,
                itemSettings("spruce_stamp").method_63685()));
        class_2378.method_10230(class_7923.field_41178, id("rime_glass"), new class_1747(RIME_GLASS,
                itemSettings("rime_glass").method_63685()));
        // RIME_GLASS is added to one item group on its own, while the tools and the spruce stamp
        // are added together to another below.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40195).register(e -> e.method_45421(RIME_GLASS));
        class_2378.method_10230(class_7923.field_41178, id("meteoresonator"), CONTROLLER);
        class_2378.method_10230(class_7923.field_41178, id("headlamp"), HEADLAMP);
        class_2378.method_10230(class_7923.field_41178, id("battery"), BATTERY);
        class_2378.method_10230(class_7923.field_41178, id("goggles"), GOGGLES);
        class_2378.method_10230(class_7923.field_41178, id("radio"), RADIO);
        // The particle type from FabricParticleTypes.simple goes into a separate registry under
        // the id storm.
        class_2378.method_10230(class_7923.field_41180, id("storm"), STORM);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(e -> {
            e.method_45421(CONTROLLER); e.method_45421(HEADLAMP); e.method_45421(BATTERY); e.method_45421(GOGGLES); e.method_45421(RADIO); e.method_45421(SPRUCE_STAMP); });
        // Same cycle as the forest store: fetched at start, saved during stopping, and removed
        // from Store.STORES once stopped.
        ServerLifecycleEvents.SERVER_STARTED.register(Store::get);
        // A save failure is caught and logged, so it does not propagate out of the stopping event.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> { try { Store.get(s).save(); } catch (Exception e) { LOG.error("Save failed", e); }});
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> Store.STORES.remove(s));
    }
}
