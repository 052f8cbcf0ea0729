/*
 * Client-side setup and per-tick driver for the Whiteout mod. onInitializeClient registers render
 * layers, key bindings, entity and item use handlers, world and HUD render hooks, a lamp feature
 * renderer and a resource reload listener, each routing into the mod's client subsystems. The
 * END_CLIENT_TICK handler compares the connection and world by identity against the previous tick,
 * resets session or world state when either changes, then drains queued key presses and advances
 * every subsystem in a fixed order. Static fields such as lampOn, active, fogAmount and
 * viewDistance hold per-world state that this class resets and that public static accessors
 * expose.
 */
package dev.whiteout.client;

import dev.whiteout.Store;
import dev.whiteout.Whiteout;
import dev.whiteout.Zone;
import dev.whiteout.campfire.CampfireContent;
import dev.whiteout.client.director.DirectorLibrary;
import dev.whiteout.client.director.DirectorLibraryScreen;
import dev.whiteout.client.director.DirectorPlayer;
import dev.whiteout.client.director.DirectorRecorder;
import dev.whiteout.client.director.DirectorTriggerManager;
import dev.whiteout.client.forest.ForestTransition;
import dev.whiteout.client.forest.ForestWarmup;
import dev.whiteout.plot.HeatmapView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1007;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3675;
import net.minecraft.class_3883;
import net.minecraft.class_638;
import org.lwjgl.glfw.GLFW;

public final class WhiteoutClient implements ClientModInitializer {
    /**
     * Flipped by the toggle key only while equipped() is true; beam() and the 20-tick battery
     * drain both read it.
     */
    public static boolean lampOn = true;
    public static boolean showBounds = true;
    /**
     * Set back to null on every world or session change; tick passes it to ZoneAudio.tick and the
     * controller HUD line shows its name and shape.
     */
    public static Zone active;
    /**
     * Restored to 0 and 256 whenever the world or session changes.
     */
    public static float fogAmount = 0f, viewDistance = 256f;

    /**
     * Compared by reference with the client's current world each tick, so a new world object of
     * any kind triggers the reset block.
     */
    private static class_638 lastWorld;
    /**
     * Advanced once per tick only while a world, player and connection exist and method_1493 is
     * false, and zeroed on world change; it drives the blink phase, battery cadence and
     * diagnostics cadence.
     */
    private static int ticks = 0;
    private static final Random RNG = new Random();

    /**
     * Held as Object and compared by identity; a null connection after one existed also counts as
     * a session change.
     */
    private static Object lastConnection;
    private static class_304 slotKey, toggleKey, wipeKey, radioKey, dialogueKey, directorKey, recordStopKey, recordCancelKey;

    @Override public void onInitializeClient() {
        UiLanguage.init();
        CustomMusicManager.init();
        WhiteoutClientNetwork.init();
        ForestTransition.init();
        ForestWarmup.init();
        BlockRenderLayerMap.INSTANCE.putBlock(Whiteout.RIME_GLASS, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlocks(class_1921.method_23581(), CampfireContent.FIRE, CampfireContent.TWIGS);

        slotKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.accessory", class_3675.class_307.field_1668, GLFW.GLFW_KEY_H, "category.whiteout"));
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.toggle", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "category.whiteout"));
        wipeKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.wipe", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, "category.whiteout"));
        radioKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.radio", class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, "category.whiteout"));
        dialogueKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.dialogue_test", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, "category.whiteout"));
        directorKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.director", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F7, "category.whiteout"));
        recordStopKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.record_stop", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F8, "category.whiteout"));
        recordCancelKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.record_cancel", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F9, "category.whiteout"));
        DialogueManager.init();
        StoryNpcRegistry.init();
        RadioManager.init();
        StoryNpcIntegration.init();
        DirectorLibrary.init();
        DirectorTriggerManager.init();
        if (EasyNpcCompat.installed()) {
            Whiteout.LOG.info("Easy NPC detected: Whiteout 2.5.8 Story NPC + Director integration enabled");
        }

        ParticleFactoryRegistry.getInstance().register(Whiteout.STORM, StormParticle.Factory::new);

        // Order matters: Easy NPC interactions are remembered before the sneak and tool checks, so
        // they are recorded even when this handler then steps aside; a director trigger wins over
        // dialogue, and field_5812 is returned only when one of them handles the entity.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!world.field_9236 || entity == player || player.method_7325()) return class_1269.field_5811;
            if (EasyNpcCompat.isEasyNpc(entity)) EasyNpcCompat.rememberInteraction(entity);
            if (player.method_5715() || EasyNpcCompat.isEasyNpcTool(player.method_6047()) || EasyNpcCompat.isEasyNpcTool(player.method_6079())) return class_1269.field_5811;
            if (DirectorTriggerManager.interact(entity)) return class_1269.field_5812;
            return DialogueManager.openFor(entity) ? class_1269.field_5812 : class_1269.field_5811;
        });

        // Checks run in order: radio, then controller, then headlamp, goggles or battery; any
        // other stack, or the world flag being unset, returns method_22430 so other handlers still
        // run.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!world.field_9236) return class_1271.method_22430(player.method_5998(hand));
            class_1799 stack = player.method_5998(hand);
            class_310 client = class_310.method_1551();
            if (stack.method_31574(Whiteout.RADIO)) {
                // Screens are opened through client.execute, which defers them rather than
                // switching inside the callback.
                client.execute(() -> client.method_1507(new RadioScreen()));
                return class_1271.method_22427(stack);
            }
            if (stack.method_31574(Whiteout.CONTROLLER)) {
                // The controller opens the zone editor only when method_7337 is true; otherwise a
                // message is shown and the use is still consumed.
                if (!player.method_7337()) {
                    Bridge.message("Метеорезонатор доступен только в креативе.");
                } else { Bridge.request(); client.execute(() -> client.method_1507(new ZoneScreen())); }
                return class_1271.method_22427(stack);
            }
            if (stack.method_31574(Whiteout.HEADLAMP) || stack.method_31574(Whiteout.GOGGLES) || stack.method_31574(Whiteout.BATTERY)) {
                Bridge.request(); client.execute(() -> client.method_1507(new AccessoryScreen())); return class_1271.method_22427(stack);
            }
            return class_1271.method_22430(stack);
        });

        ClientTickEvents.END_CLIENT_TICK.register(this::tick);

        WorldRenderEvents.END.register(ctx -> { WinterEffect.capture(ctx.projectionMatrix()); SnowRenderer.capture(ctx); });
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            WinterWorld.render(ctx);
            ZoneBounds.capture(ctx);
        });
        HudRenderCallback.EVENT.register((graphics, tickDelta) -> {
            FrostOverlay.render(graphics);
            SurvivalState.render(graphics);
            DirectorRecorder.hud(graphics);
            ObjectiveHud.render(graphics);
        });
        // Drawn only when a player exists, no screen is open, method_7337 is true, no director
        // recording is running and the controller is in either hand.
        HudRenderCallback.EVENT.register((graphics, tickDelta) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1755 != null || !client.field_1724.method_7337() || DirectorRecorder.active()) return;
            if (!client.field_1724.method_6047().method_31574(Whiteout.CONTROLLER) && !client.field_1724.method_6079().method_31574(Whiteout.CONTROLLER)) return;
            String m = active == null ? UiLanguage.tr("Whiteout · вне зон · ПКМ: редактор") : "Whiteout · " + active.name + " · " + UiLanguage.tr(active.shapeLabel()) + UiLanguage.tr(" · ПКМ: редактор");
            graphics.method_25303(client.field_1772, m, 8, 8, 0xFFB4DCE8);
        });

        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, registration, ctx) -> {
            // Only renderers that are class_1007 get the lamp feature.
            if (renderer instanceof class_1007 r) registration.register(new LampFeature((class_3883) r));
        });

        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override public class_2960 getFabricId() { return Whiteout.id("effects"); }
            // WinterEffect and ZoneAudio are reset before the data managers reload, in the same
            // order tick uses on a session change.
            @Override public void method_14491(class_3300 manager) { WinterEffect.reset(); ZoneAudio.reset(); DialogueManager.load(); StoryNpcRegistry.load(); RadioManager.load(); DirectorLibrary.load(); DirectorTriggerManager.load(); }
        });
    }

    public static boolean equipped() {
        class_310 client = class_310.method_1551();
        // Membership is keyed by the player's method_5845 value in the last snapshot from Bridge.
        return client.field_1724 != null && Bridge.snapshot.accessories.contains(client.field_1724.method_5845());
    }

    public static boolean beam() {
        class_310 client = class_310.method_1551();
        // All conditions must hold; lowBatteryBlink makes the beam flicker off briefly even with
        // charge left, and a blackout blocks it completely.
        return equipped() && lampOn && charge() > 0 && !lowBatteryBlink() && ZoneEvents.blackoutTicks == 0 && client.field_1690.method_31044().method_31034() && !client.field_1724.method_7325();
    }

    private static boolean lowBatteryBlink() {
        int charge = charge();
        // Example: charge 100 gives period 160 and dark phases 0–1, so 2 of every 160 ticks;
        // charge 8 gives period 40 and dark phases 0–1, 5–6 and 10–11, three short flickers per 40
        // ticks.
        if (charge > 120) return false;
        int period = charge <= 10 ? 40 : 160;
        int phase = ticks % period;
        return phase < 2 || (charge <= 10 && ((phase >= 5 && phase < 7) || (phase >= 10 && phase < 12)));
    }

    /** Display name of the key bound to wiping frost. */
    public static String wipeName() {
        return wipeKey.method_16007().getString();
    }
    /**
     * The whole text, including the current key names, is passed through UiLanguage.tr.
     */
    public static String recordKeys() {
        return UiLanguage.tr(recordStopKey.method_16007().getString() + ": сохранить · "
                + recordCancelKey.method_16007().getString() + ": отменить");
    }

    public static int charge() {
        class_310 client = class_310.method_1551();
        // Returns 0 when there is no player and 1200 when the snapshot has no entry for the
        // player, so a fresh snapshot reads as full charge.
        return client.field_1724 == null ? 0 : Bridge.snapshot.charge.getOrDefault(client.field_1724.method_5845(), 1200);
    }

    public static boolean goggles() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && Bridge.snapshot.goggles.contains(client.field_1724.method_5845());
    }

    private void tick(class_310 client) {
        // Recording keys are handled before any world check, so saving or cancelling works even
        // with no world loaded.
        DirectorRecorder.tick(client);
        while (recordStopKey.method_1436()) DirectorRecorder.finish(false, true);
        while (recordCancelKey.method_1436()) DirectorRecorder.finish(true, true);
        Object connection = client.method_1562();
        boolean sessionChanged = connection != lastConnection;
        // A new connection discards the synced snapshot and heatmap and reloads all dialogue,
        // story, radio and director data for the new session.
        if (sessionChanged) {
            lastConnection = connection;
            Bridge.snapshot = new Store.Data();
            Bridge.heatmapView = new HeatmapView();
            DialogueManager.resetSession();
            RadioManager.resetSession();
            DialogueManager.load(); StoryNpcRegistry.load(); RadioManager.load(); DirectorLibrary.load(); DirectorTriggerManager.load();
        }
        // Runs on a session change too, so a reconnect into an equal world still clears per-world
        // runtime state.
        if (client.field_1687 != lastWorld || sessionChanged) {
            StoryRuntime.reset();
            ObjectiveHud.reset();
            DirectorPlayer.reset();
            lastWorld = client.field_1687; active = null; fogAmount = 0f; viewDistance = 256f;
            ZoneAudio.reset();
            WinterEffect.reset();
            WeatherState.reset();
            WinterWorld.reset();
            ZoneEvents.reset(sessionChanged);
            FrostOverlay.reset();
            HorrorEffects.reset();
            SnowOcclusion.reset();
            DirectorTriggerManager.resetRuntime();
            // Survival state persists across world changes within one session and is reset only
            // when the session changes.
            if (sessionChanged) SurvivalState.reset();
            ticks = 0;
            // Asks the server for a fresh snapshot only when both a world and a connection exist.
            if (client.field_1687 != null && client.method_1562() != null) Bridge.request();
        }
        // Everything below needs a world, a player and a connection.
        if (client.field_1687 == null || client.field_1724 == null || client.method_1562() == null) return;
        if (!client.method_1493()) DirectorPlayer.tick(client);
        // The loop always drains queued presses, even for players failing method_7337, so presses
        // do not pile up; during recording it shows the save and cancel keys instead.
        while (directorKey.method_1436()) {
            if (!client.field_1724.method_7337()) continue;
            if (DirectorRecorder.active()) { Bridge.message("Запись: " + recordKeys()); continue; }
            if (DirectorPlayer.playing()) DirectorPlayer.stop(true);
            else client.method_1507(new DirectorLibraryScreen());
        }
        // The director key is still handled while method_1493 is true, but the other keys, battery
        // drain and subsystem ticks are not.
        if (client.method_1493()) return;

        while (slotKey.method_1436()) { Bridge.request(); client.method_1507(new AccessoryScreen()); }
        while (toggleKey.method_1436()) { if (equipped()) lampOn = !lampOn; }
        while (wipeKey.method_1436()) FrostOverlay.wipe();
        while (radioKey.method_1436()) client.method_1507(new RadioScreen());
        while (dialogueKey.method_1436()) DialogueManager.open("Друг");
        // With ticks zeroed on world change, the first battery report comes 20 counted ticks later
        // and then every 20; drain is reported only while equipped, lit and not in a blackout.
        if (++ticks % 20 == 0) Bridge.batteryTick(equipped() && lampOn && ZoneEvents.blackoutTicks == 0);

        String dim = client.field_1687.method_27983().method_29177().toString();
        WeatherState.tick(client);
        SurvivalState.tick(client);
        ZoneEvents.tick(client);
        DirectorTriggerManager.tick(client);
        HorrorEffects.tick(client);
        WinterWorld.tick(client);
        FrostOverlay.tick(client);
        ObjectiveHud.tick(client);
        ZoneAudio.tick(active);
        snow(client, dim);
        // Enabled by the system property; every 100 ticks it logs audio, cold, stamina and horror
        // state, and with whiteout.audioTrace set it appends the line with a timestamp and the
        // player's method_23317 value to that file, silently skipping write errors.
        if (Boolean.getBoolean("whiteout.diagnostics") && ticks % 100 == 0) {
            String line = ZoneAudio.diagnostic() + ", cold=" + SurvivalState.meter.cold +
                ", stamina=" + SurvivalState.meter.stamina + ", " + HorrorEffects.diagnostic();
            Whiteout.LOG.info("Audio check: {}", line);
            String trace = System.getProperty("whiteout.audioTrace");
            if (trace != null) {
                try {
                    Files.writeString(Path.of(trace), java.time.Instant.now() + " x=" +
                        client.field_1724.method_23317() + " " + line + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException ignored) { }
            }
        }
    }

    private void snow(class_310 client, String dim) {
    }

    /**
     * The cell must pass both SnowOcclusion checks and WeatherState must report weather there.
     * Example at density 0.5: drift is 0.31 ± 0.0575, fall lies between -0.24 and -0.19, and side
     * is 0.075 ± 0.055.
     */
    private void spawnSnow(class_310 client, String dim, float density, double x, double y, double z, boolean distant) {
        class_2338 cell = class_2338.method_49637(x, y, z);
        if (!SnowOcclusion.permeable(client.field_1687, cell) || !SnowOcclusion.openToSkyIgnoringLeaves(client.field_1687, cell)) return;
        if (WeatherState.weatherAt(x, y, z, dim) == null) return;

        double drift = 0.04d + density * 0.54d + (RNG.nextDouble() - 0.5d) * (0.06d + density * 0.11d);
        double fall = -0.11d - density * 0.16d - RNG.nextDouble() * 0.05d;
        double side = 0.015d + density * 0.12d + (RNG.nextDouble() - 0.5d) * (0.06d + density * 0.10d);

        class_2400 snow = Whiteout.STORM;
        // Distant flakes go through method_8466 with the force flag set, near ones through
        // method_8406.
        if (distant) {
            // Forced particles are rendered regardless of the particle distance limit.
            client.field_1687.method_8466(snow, true, x, y, z, drift, fall, side);
        } else client.field_1687.method_8406(snow, x, y, z, drift, fall, side);
    }

    // Picks the first value when a shader pack is active, the second otherwise.
    private static double whiteout$tuneSnowSpawn(double shaderPacks, double vanilla) {
        return WinterEffect.shaderPack() ? shaderPacks : vanilla;
    }
}
