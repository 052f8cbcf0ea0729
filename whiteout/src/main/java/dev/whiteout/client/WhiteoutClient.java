/*
 * Client-side setup and per-tick driver: it registers key bindings, entity and item click hooks,
 * HUD layers, a lamp render feature and a resource reloader, then runs everything else from one
 * end-of-tick handler. The public statics (lamp switch, active zone, fog, view distance) are
 * shared state that the tick resets whenever the connection or world reference changes. Each tick
 * handles the recording keys, resets state and requests a fresh server snapshot on a change, then
 * processes keys, drains the battery every 20 counted ticks, ticks the subsystems in a fixed order
 * and spawns snow. Lamp, goggles and charge queries read the per-player collections of the shared
 * snapshot.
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
import java.time.Instant;
import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.class_1007;
import net.minecraft.class_11515;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3675;
import net.minecraft.class_3883;
import net.minecraft.class_4013;
import net.minecraft.class_638;
import org.lwjgl.glfw.GLFW;

public final class WhiteoutClient implements ClientModInitializer {
    /**
     * Flipped by the toggle key only while the accessory is equipped; beam() and the battery drain
     * both require it.
     */
    public static boolean lampOn = true, showBounds = true;
    /**
     * Set to null on every world or connection change; passed to ZoneAudio.tick and shown in the
     * controller hint.
     */
    public static Zone active;
    /**
     * Restored to 0 and 256 on every world or connection change.
     */
    public static float fogAmount = 0f, viewDistance = 256f;
    /**
     * Compared by reference each tick to detect a world change.
     */
    private static class_638 lastWorld;
    /**
     * Counts ticks since the last reset, advancing only at the battery step; it drives the blink
     * phase, the 20-tick battery cadence and the 100-tick diagnostics.
     */
    private static int ticks = 0;
    private static final Random RNG = new Random();
    /**
     * Starts null, so a tick with no connection is not a change, but both the first connection and
     * a later drop back to null are.
     */
    private static Object lastConnection;

    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(Whiteout.id("controls"));
    /**
     * Assigned in onInitializeClient; wipeName and recordKeys dereference them and fail if called
     * earlier.
     */
    private static class_304 slotKey, toggleKey, wipeKey, radioKey, dialogueKey, directorKey, recordStopKey, recordCancelKey;

    public static boolean equipped() {
        class_310 client = class_310.method_1551();
        // False without a player, otherwise membership of the player's method_5845 value in the
        // snapshot's accessory set.
        return client.field_1724 != null && Bridge.snapshot.accessories.contains(client.field_1724.method_5845());
    }

    /**
     * equipped() is evaluated first and is false without a player, so the later player call is
     * never reached with none; the blink check makes the beam flicker at low charge.
     */
    public static boolean beam() {
        class_310 client = class_310.method_1551();
        return equipped() && lampOn && charge() > 0 && !lowBatteryBlink() && ZoneEvents.blackoutTicks == 0
                && client.field_1690.method_31044().method_31034() && !client.field_1724.method_7325();
    }

    /**
     * Above 120 charge nothing blinks; at 50 the period is 160 and ticks 0–1 are dark; at 8 the
     * period is 40 and ticks 0–1, 5–6 and 10–11 are dark, three short flickers.
     */
    private static boolean lowBatteryBlink() {
        int charge = charge();
        if (charge > 120) return false;
        int period = ticks % (charge <= 10 ? 40 : 160);
        return period < 2 || charge <= 10 && (period >= 5 && period < 7 || period >= 10 && period < 12);
    }

    public static String wipeName() { return wipeKey.method_16007().getString(); }
    /**
     * Concatenates both key names around the fixed labels, then translates the whole string.
     */
    public static String recordKeys() { return UiLanguage.tr(recordStopKey.method_16007().getString() + ": сохранить · " + recordCancelKey.method_16007().getString() + ": отменить"); }

    public static int charge() {
        class_310 client = class_310.method_1551();
        // Zero with no player; a player missing from the map counts as fully charged at
        // Bridge.MAX_CHARGE.
        return client.field_1724 == null ? 0 : Bridge.snapshot.charge.getOrDefault(client.field_1724.method_5845(), Bridge.MAX_CHARGE);
    }

    public static boolean goggles() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && Bridge.snapshot.goggles.contains(client.field_1724.method_5845());
    }

    @Override
    public void onInitializeClient() {
        UiLanguage.init();
        CustomMusicManager.init();
        WhiteoutClientNetwork.init();
        ForestTransition.init();
        ForestWarmup.init();
        ObjectiveEditorCommand.init();
        BlockRenderLayerMap.putBlock(Whiteout.RIME_GLASS, class_11515.field_60926);
        BlockRenderLayerMap.putBlocks(class_11515.field_60925, CampfireContent.FIRE, CampfireContent.TWIGS);

        // All eight bindings share one category, defaulting to H, V, G, R, K, F7, F8 and F9.
        slotKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.accessory", class_3675.class_307.field_1668, GLFW.GLFW_KEY_H, CATEGORY));
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.toggle", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, CATEGORY));
        wipeKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.wipe", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, CATEGORY));
        radioKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.radio", class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, CATEGORY));
        dialogueKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.dialogue_test", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, CATEGORY));
        directorKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.director", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F7, CATEGORY));
        recordStopKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.record_stop", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F8, CATEGORY));
        recordCancelKey = KeyBindingHelper.registerKeyBinding(new class_304("key.whiteout.record_cancel", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F9, CATEGORY));

        DialogueManager.init();
        StoryNpcRegistry.init();
        RadioManager.init();
        StoryNpcIntegration.init();
        DirectorLibrary.init();
        DirectorTriggerManager.init();
        // Only a log line depends on this check; the compat calls in the click hook run
        // regardless.
        if (EasyNpcCompat.installed()) Whiteout.LOG.info("Easy NPC detected: Whiteout 2.5.8 Story NPC + Director integration enabled");

        // Supplies the STORM particle that spawnSnow emits.
        ParticleFactoryRegistry.getInstance().register(Whiteout.STORM, StormParticle.Factory::new);

        // Клик не перехватывается, если игрок присел или держит инструмент Easy NPC.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // field_5811 is returned for every case not handled here, field_5812 when a handler
            // takes the click.
            if (!world.method_8608() || entity == player || player.method_7325()) return class_1269.field_5811;
            // Recorded before the sneak and tool checks, so the interaction is remembered even
            // when the click is not taken.
            if (EasyNpcCompat.isEasyNpc(entity)) EasyNpcCompat.rememberInteraction(entity);
            if (!player.method_5715() && !EasyNpcCompat.isEasyNpcTool(player.method_6047()) && !EasyNpcCompat.isEasyNpcTool(player.method_6079())) {
                // A director trigger wins over dialogue; when it fires the dialogue is not opened.
                if (DirectorTriggerManager.interact(entity)) return class_1269.field_5812;
                return DialogueManager.openFor(entity) ? class_1269.field_5812 : class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!world.method_8608()) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            class_310 client = class_310.method_1551();
            if (stack.method_31574(Whiteout.RADIO)) {
                // Screens are opened through client.execute, so they open on a later run of the
                // client's task queue, not inside the callback.
                client.execute(() -> client.method_1507(new RadioScreen()));
                return class_1269.field_5812;
            }
            if (stack.method_31574(Whiteout.CONTROLLER)) {
                // Outside creative the click is still consumed, with only a message shown.
                if (!player.method_68878()) {
                    Bridge.message("Метеорезонатор доступен только в креативе.");
                } else {
                    Bridge.request();
                    client.execute(() -> client.method_1507(new ZoneScreen()));
                }
                return class_1269.field_5812;
            }
            if (stack.method_31574(Whiteout.HEADLAMP) || stack.method_31574(Whiteout.GOGGLES) || stack.method_31574(Whiteout.BATTERY)) {
                // A snapshot request goes out before the accessory screen opens.
                Bridge.request();
                client.execute(() -> client.method_1507(new AccessoryScreen()));
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        });
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        // Registration order is draw order: frost, survival, recorder, objectives.
        HudRenderCallback.EVENT.register((context, tickDelta) -> {
            FrostOverlay.render(context);
            SurvivalState.render(context);
            DirectorRecorder.hud(context);
            ObjectiveHud.render(context);
        });
        HudRenderCallback.EVENT.register((context, tickDelta) -> {
            class_310 client = class_310.method_1551();
            // The hint needs a player, no open screen, creative mode and no active recording, plus
            // the controller in either hand.
            if (client.field_1724 == null || client.field_1755 != null || !client.field_1724.method_68878() || DirectorRecorder.active()) return;
            boolean meteor = client.field_1724.method_6047().method_31574(Whiteout.CONTROLLER) || client.field_1724.method_6079().method_31574(Whiteout.CONTROLLER);
            if (!meteor) return;
            String text = active == null ? UiLanguage.tr("Whiteout · вне зон · ПКМ: редактор")
                    : "Whiteout · " + active.name + " · " + UiLanguage.tr(active.shapeLabel()) + UiLanguage.tr(" · ПКМ: редактор");
            // Drawn at 8,8 in ARGB colour 0xFFB4DCE8.
            context.method_25303(client.field_1772, text, 8, 8, 0xFFB4DCE8);
        });

        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, ctx) -> {
            // The cast through Object lets the pattern match on any renderer type; only class_1007
            // renderers get the lamp feature.
            if ((Object) renderer instanceof class_1007 player) helper.register(new LampFeature((class_3883) player));
        });

        // При перезагрузке ресурсов сбрасываем эффекты и перечитываем диалоги, радио и режиссуру.
        ResourceLoader.get(class_3264.field_14188).registerReloader(Whiteout.id("effects"), new class_4013() {
            @Override
            public void method_14491(class_3300 manager) {
                WinterEffect.reset();
                ZoneAudio.reset();
                DialogueManager.load();
                StoryNpcRegistry.load();
                RadioManager.load();
                DirectorLibrary.load();
                DirectorTriggerManager.load();
            }
        });
    }

    private void tick(class_310 client) {
        // Recording keys are handled before the world and player guard, so saving (false) or
        // cancelling (true) works without a world.
        DirectorRecorder.tick(client);
        while (recordStopKey.method_1436()) DirectorRecorder.finish(false, true);
        while (recordCancelKey.method_1436()) DirectorRecorder.finish(true, true);
        Object connection = client.method_1562();
        boolean reconnect = connection != lastConnection;
        if (reconnect) {
            lastConnection = connection;
            // Новое подключение: сбрасываем снимок сервера и сессионные данные.
            Bridge.snapshot = new Store.Data();
            Bridge.heatmapView = new HeatmapView();
            DialogueManager.resetSession();
            RadioManager.resetSession();
            // Data is reloaded after the session reset so the new connection starts from freshly
            // read files.
            DialogueManager.load();
            StoryNpcRegistry.load();
            RadioManager.load();
            DirectorLibrary.load();
            DirectorTriggerManager.load();
        }
        // A reconnect forces the world reset even if the world reference is unchanged.
        if (client.field_1687 != lastWorld || reconnect) {
            StoryRuntime.reset();
            ObjectiveHud.reset();
            DirectorPlayer.reset();
            lastWorld = client.field_1687;
            active = null; fogAmount = 0f; viewDistance = 256f;
            ZoneAudio.reset();
            WinterEffect.reset();
            WeatherState.reset();
            WinterWorld.reset();
            // ZoneEvents gets the reconnect flag, and SurvivalState resets only on reconnect, so
            // survival meters carry over a world change within one connection.
            ZoneEvents.reset(reconnect);
            FrostOverlay.reset();
            HorrorEffects.reset();
            SnowOcclusion.reset();
            DirectorTriggerManager.resetRuntime();
            if (reconnect) SurvivalState.reset();
            // Restarts the blink, battery and diagnostic cadences from zero.
            ticks = 0;
            // Запрашиваем у сервера свежий снимок состояния.
            if (client.field_1687 != null && client.method_1562() != null) Bridge.request();
        }
        // Everything below needs a world, a player and a connection.
        if (client.field_1687 == null || client.field_1724 == null || client.method_1562() == null) return;
        if (!client.method_1493()) DirectorPlayer.tick(client);
        // Each queued press is drained; outside creative a press is discarded by continue. A press
        // shows the key hint while recording, stops playback while playing, otherwise opens the
        // library.
        while (directorKey.method_1436()) {
            if (!client.field_1724.method_68878()) continue;
            if (DirectorRecorder.active()) Bridge.message("Запись: " + recordKeys());
            else if (DirectorPlayer.playing()) DirectorPlayer.stop(true);
            else client.method_1507(new DirectorLibraryScreen());
        }
        // When method_1493() is true, the remaining keys, battery drain, subsystem ticks and snow
        // are skipped for this tick.
        if (client.method_1493()) return;
        while (slotKey.method_1436())  { Bridge.request(); client.method_1507(new AccessoryScreen()); }
        while (toggleKey.method_1436()) { if (equipped()) lampOn = !lampOn; }
        while (wipeKey.method_1436()) FrostOverlay.wipe();
        while (radioKey.method_1436()) client.method_1507(new RadioScreen());
        while (dialogueKey.method_1436()) DialogueManager.open("Друг");
        // The drain flag checks only equipment, the switch and blackout, not the blink,
        // perspective or spectator conditions of beam().
        if (++ticks % 20 == 0) Bridge.batteryTick(equipped() && lampOn && ZoneEvents.blackoutTicks == 0);

        // Dimension id string that spawnSnow passes to WeatherState.weatherAt.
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
        // Enabled with the JVM property whiteout.diagnostics set to true, every 100 counted ticks.
        if (Boolean.getBoolean("whiteout.diagnostics") && ticks % 100 == 0) {
            String report = ZoneAudio.diagnostic() + ", cold=" + SurvivalState.meter.cold + ", stamina="
                    + SurvivalState.meter.stamina + ", " + HorrorEffects.diagnostic();
            Whiteout.LOG.info("Audio check: {}", report);
            // Optional trace file, appended to and created if absent; write failures are ignored.
            String tracePath = System.getProperty("whiteout.audioTrace");
            if (tracePath != null) {
                try {
                    Files.writeString(Path.of(tracePath), Instant.now() + " x=" + client.field_1724.method_23317() + " " + report + "\n",
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void snow(class_310 client, String dim) {
        // Below 1% snow no particles spawn.
        if (WeatherState.snow < 0.01) return;
        float storm = Math.max(0f, Math.min(1f, WeatherState.storm));
        float weatherScale = HorrorEffects.windFactor();
        // Storm is clamped to 0..1 first: at storm 0 density is 22, at storm 1 it is 182; with
        // snow 1 and wind factor 1 that gives 182 near flakes (cap 240) and 70 far ones (cap 110).
        float density = 22f + storm * 44f + storm * storm * 116f;
        int nearCount = Math.min(240, (int) (WeatherState.snow * density * weatherScale));
        int farCount = Math.min(110, (int) (WeatherState.snow * (12f + storm * 58f) * weatherScale));
        class_243 origin = client.field_1724.method_73189();
        // Near flakes fill a disc of radius 9.5 to 12, from 0.2 up to 10.5 (calm) or 9 (full
        // storm) blocks above the origin.
        double nearRadius = 9.5 + storm * 2.5;
        double nearHeight = 10.5 - storm * 1.5;
        for (int index = 0; index < nearCount; index++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            // The square root spreads flakes evenly over the disc's area instead of crowding the
            // centre.
            double distance = Math.sqrt(RNG.nextDouble()) * nearRadius;
            double x = origin.field_1352 + Math.cos(angle) * distance, y = origin.field_1351 + .2 + RNG.nextDouble() * nearHeight, z = origin.field_1350 + Math.sin(angle) * distance;
            spawnSnow(client, dim, storm, x, y, z, false);
        }
        int render = Math.max(2, client.field_1690.method_38521());
        // Far flakes stay within loaded chunks: render 12 gives (12−1)×16 = 176 blocks, never
        // below 24; snowDistance is clamped to 12..256 and the smaller limit wins.
        double loadedHorizon = Math.max(24.0, (render - 1) * 16.0);
        double horizon = Math.max(12.0, Math.min(256.0, WeatherState.snowDistance));
        double rendered = Math.min(loadedHorizon, horizon);
        // Far snow is skipped when that limit does not reach past the near ring plus a 3-block
        // gap.
        if (rendered <= nearRadius + 3 || farCount <= 0) return;
        class_243 look = client.field_1724.method_5828(1f);
        double lookLength = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
        // Horizontal look direction normalised; looking straight up or down falls back to +Z.
        double forwardX = lookLength < .001 ? 0 : look.field_1352 / lookLength, forwardZ = lookLength < .001 ? 1 : look.field_1350 / lookLength;
        double baseAngle = Math.atan2(forwardZ, forwardX);
        for (int index = 0; index < farCount; index++) {
            // Far flakes spread 75 degrees either side of the view direction.
            double angle = baseAngle + (RNG.nextDouble() - .5) * Math.toRadians(150);
            // The 0.62 exponent biases flakes outward: a roll of 0.5 becomes about 0.65 of the way
            // across.
            double t = Math.pow(RNG.nextDouble(), .62);
            // Distance runs from the near ring plus 3 out to the rendered limit.
            double distance = nearRadius + 3 + t * (rendered - nearRadius - 3);
            double x = origin.field_1352 + Math.cos(angle) * distance, z = origin.field_1350 + Math.sin(angle) * distance;
            double y = origin.field_1351 + 1 + RNG.nextDouble() * (11 + storm * 3);
            spawnSnow(client, dim, storm, x, y, z, true);
        }
    }

    private void spawnSnow(class_310 client, String dim, float storm, double x, double y, double z, boolean far) {
        class_2338 pos = class_2338.method_49637(x, y, z);
        // Flakes inside solid blocks, under cover, or where weatherAt gives null are dropped, so a
        // cap is an upper bound, not a count.
        if (!SnowOcclusion.permeable(client.field_1687, pos) || !SnowOcclusion.openToSkyIgnoringLeaves(client.field_1687, pos)) return;
        if (WeatherState.weatherAt(x, y, z, dim) == null) return;
        // Flakes drift toward +X and +Z and fall faster as storm rises: at storm 1 vx is about
        // 0.58 ± 0.085 and vy lies between −0.27 and −0.32.
        double vx = .04 + storm * .54 + (RNG.nextDouble() - .5) * (.06 + storm * .11);
        double vy = -.11 - storm * .16 - RNG.nextDouble() * .05;
        double vz = .015 + storm * .12 + (RNG.nextDouble() - .5) * (.06 + storm * .1);
        var particle = Whiteout.STORM;
        // Far flakes go through method_8466 with the flags true and false; near ones through
        // method_8406.
        if (far) client.field_1687.method_8466(particle, true, false, x, y, z, vx, vy, vz);
        else client.field_1687.method_8406(particle, x, y, z, vx, vy, vz);
    }
}
