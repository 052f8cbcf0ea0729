/*
 * Sets up the whiteout mod when the loader calls onInitialize. It registers the network payload
 * types and the commands. It also registers the blocks, items and particle type built in the
 * static fields. Three handlers run at the end of every server tick: DirectorActors, PlotHeatmap
 * and ForestLoop. Per-server state follows the server lifecycle: Store and ForestStore are fetched
 * on start, and the Store is saved and several subsystems are cleared on stopping. On stopped, the
 * server's entry is dropped from both STORES maps.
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
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_8923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Whiteout implements ModInitializer {
	public static final Logger LOG = LoggerFactory.getLogger("whiteout");

	/**
	 * Builds an identifier in the "whiteout" namespace, so id("radio") names whiteout:radio. Every
	 * block, item and particle registration below goes through it.
	 */
	public static class_2960 id(String path) {
		return class_2960.method_60655("whiteout", path);
	}

	/**
	 * These objects are created when the class loads but are registered only in onInitialize.
	 * method_7889 gets 16 for BATTERY and 1 for each of the other four items.
	 */
	public static final class_2400 STORM = FabricParticleTypes.simple();
	public static final class_1792 BATTERY = new class_1792(
			new class_1792.class_1793().method_7889(16));
	public static final class_1792 GOGGLES =
			new class_1792(new class_1792.class_1793().method_7889(1));
	public static final class_1792 CONTROLLER =
			new class_1792(new class_1792.class_1793().method_7889(1));
	public static final class_1792 HEADLAMP =
			new class_1792(new class_1792.class_1793().method_7889(1));
	public static final class_1792 RADIO =
			new class_1792(new class_1792.class_1793().method_7889(1));
	public static final class_2248 RIME_GLASS = new class_8923(
			class_4970.class_2251.method_9630(class_2246.field_10033));
	/**
	 * SPRUCE_STAMP copies the settings of class_2246.field_9975 and changes them with
	 * method_9632(0.5f). RIME_GLASS copies class_2246.field_10033 unchanged.
	 */
	public static final class_2248 SPRUCE_STAMP =
			new SpruceStampBlock(
					class_4970.class_2251.method_9630(class_2246.field_9975)
							.method_9632(0.5f));

	@Override
	public void onInitialize() {
		// Only the action payload goes client to server. The state, UI and heatmap payloads and
		// the three forest payloads go server to client. Each is registered with its codec.
		PayloadTypeRegistry.playC2S().register(WhiteoutActionPayload.ID,
				WhiteoutActionPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(WhiteoutStatePayload.ID,
				WhiteoutStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(WhiteoutUiPayload.ID, WhiteoutUiPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(WhiteoutHeatmapPayload.ID,
				WhiteoutHeatmapPayload.CODEC);
		WhiteoutNetwork.register();
		PayloadTypeRegistry.playS2C().register(ForestTransitPayload.ID,
				ForestTransitPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ForestSectionsPayload.ID,
				ForestSectionsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ForestGatePayload.ID, ForestGatePayload.CODEC);
		CampfireContent.register();
		ServerTickEvents.END_SERVER_TICK.register(DirectorActors::tick);
		ServerTickEvents.END_SERVER_TICK.register(PlotHeatmap::tick);
		ServerLifecycleEvents.SERVER_STOPPING.register(DirectorActors::stopAll);
		StoryCommands.register();
		ForestCommands.register();
		ServerTickEvents.END_SERVER_TICK.register(ForestLoop::tick);
		// Store::get and ForestStore::get serve as listeners, so each store is fetched as soon as
		// the server has started. Their return values are dropped.
		ServerLifecycleEvents.SERVER_STARTED.register(ForestStore::get);
		ServerLifecycleEvents.SERVER_STOPPING.register(ForestLoop::clear);
		ServerLifecycleEvents.SERVER_STOPPING.register(PlotTools::clear);
		ServerLifecycleEvents.SERVER_STOPPING.register(PlotHeatmap::clear);
		// Dropping the stopped server's key means ForestStore.STORES no longer holds that server's
		// entry once it is gone.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> ForestStore.STORES.remove(server));

		class_2378.method_10230(class_7923.field_41175, id("rime_glass"), RIME_GLASS);
		class_2378.method_10230(class_7923.field_41175, id("spruce_stamp"), SPRUCE_STAMP);
		// Each block item is registered under the same id as its block, in class_7923.field_41178,
		// while the blocks go into field_41175.
		class_2378.method_10230(class_7923.field_41178, id("spruce_stamp"),
				new class_1747(SPRUCE_STAMP, new class_1792.class_1793()));
		class_2378.method_10230(class_7923.field_41178, id("rime_glass"),
				new class_1747(RIME_GLASS, new class_1792.class_1793()));
		// RIME_GLASS is added to the class_7706.field_40195 tab, while SPRUCE_STAMP and the five
		// items go to field_41060 below.
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_40195)
				.register(entries -> entries.method_45421(RIME_GLASS));
		// CONTROLLER is registered under the id meteoresonator.
		class_2378.method_10230(class_7923.field_41178, id("meteoresonator"), CONTROLLER);
		class_2378.method_10230(class_7923.field_41178, id("headlamp"), HEADLAMP);
		class_2378.method_10230(class_7923.field_41178, id("battery"), BATTERY);
		class_2378.method_10230(class_7923.field_41178, id("goggles"), GOGGLES);
		class_2378.method_10230(class_7923.field_41178, id("radio"), RADIO);
		class_2378.method_10230(class_7923.field_41180, id("storm"), STORM);
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(e -> {
			e.method_45421(CONTROLLER);
			e.method_45421(HEADLAMP);
			e.method_45421(BATTERY);
			e.method_45421(GOGGLES);
			e.method_45421(RADIO);
			e.method_45421(SPRUCE_STAMP);
		});
		ServerLifecycleEvents.SERVER_STARTED.register(Store::get);
		// The Store is saved at SERVER_STOPPING, ahead of the SERVER_STOPPED listener that removes
		// this server from Store.STORES. A save failure is logged and not rethrown.
		ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
			try {
				Store.get(s).save();
			} catch (Exception e) {
				LOG.error("Save failed", e);
			}
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(s -> Store.STORES.remove(s));
	}
}
