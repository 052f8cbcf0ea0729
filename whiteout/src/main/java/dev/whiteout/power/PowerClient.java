/*
 * Client setup for the power feature. It registers the shelf renderer, four packet receivers, a
 * device ticker that starts looping engine sounds, and an end-of-tick handler. The receivers hand
 * their work to the client thread through execute. The sounds map, keyed by block position, and
 * the outage flag are shared between the ticker, the receivers and the tick handler. When no world
 * is loaded, the tick handler stops every sound and resets the shared state.
 */
package dev.whiteout.power;

import dev.whiteout.client.DialogueManager;
import dev.whiteout.client.DialogueScreen;
import dev.whiteout.client.director.DirectorTriggerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.class_1101;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_437;
import net.minecraft.class_5819;

public final class PowerClient implements ClientModInitializer {
    /**
     * At most one engine sound per device position; finished sounds are pruned every client tick.
     */
    private static final Map<class_2338, EngineSound> sounds = new HashMap<>();
    /**
     * Set by the outage packet and cleared once the dialogue is shown or the world unloads.
     */
    private static boolean outageDialoguePending;

    private static final class EngineSound extends class_1101 {
        final class_1937 world;
        final class_2338 pos;
        EngineSound(DeviceEntity e) {
            super(PowerDevices.ENGINE, class_3419.field_15245, class_5819.method_43047());
            world = e.method_10997(); pos = e.method_11016();
            // Centres the sound on its block.
            field_5439 = pos.method_10263() + .5; field_5450 = pos.method_10264() + .5; field_5449 = pos.method_10260() + .5;
            field_5446 = true; field_5451 = 0; field_5442 = .65F; field_5441 = 1;
        }
        /**
         * The sound stops itself once the client has switched worlds, the block is unloaded, or
         * the block entity there is no longer an active kind-0 device.
         */
        public void method_16896() { if (class_310.method_1551().field_1687 != world || !world.method_22340(pos) || !(world.method_8321(pos) instanceof DeviceEntity e) || e.kind()!=0 || !e.active()) method_24876(); }
    }

    private static void showOutageDialogue(class_310 mc) {
        DialogueManager.Line line = new DialogueManager.Line("Я",
                "Бля, опять предохранитель перегорел, надо выйти в подвал за новым и перезапустить генератор",
                "Я", 0xFFE1E8F3, "player", "", List.of(), null);
        // A script registered under this id takes precedence over the inline fallback line built
        // above.
        if (DialogueManager.findById("whiteout_power_outage") != null) {
            DialogueManager.openDirector("whiteout_power_outage", 140);
        } else {
            DialogueManager.Script script = new DialogueManager.Script("whiteout_power_outage",
                    List.of(), List.of(), List.of(line));
            StoryDialogueHud.route(mc, new DialogueScreen(script, null, 140));
        }
    }

    @Override public void onInitializeClient() {
        BlockEntityRendererRegistry.register(PowerDevices.ENTITY, ShelfRenderer::new);
        ClientPlayNetworking.registerGlobalReceiver(PowerNetwork.OpenDialogues.ID, (v,c) -> c.client().execute(() -> {
            if (c.client().field_1724!=null) c.client().method_1507(new DialogueCatalogScreen());
        }));
        ClientPlayNetworking.registerGlobalReceiver(PowerNetwork.PlayDialogue.ID, (v,c) -> c.client().execute(() -> {
            // The packet id must be 1 to 64 letters (of any script), digits, underscores, colons or hyphens.
            // Anything else is dropped.
            if (c.client().field_1724==null || v.id()==null || !v.id().matches("[\\p{L}0-9_:-]{1,64}")) return;
            // Signal packets fire the director trigger named with the wdlg: prefix instead of
            // opening the dialogue.
            if (v.signal()) DirectorTriggerManager.signal("wdlg:"+v.id());
            else DialogueManager.openDirector(v.id(), 140);
        }));
        StoryDialogueHud.register();
        ClientPlayNetworking.registerGlobalReceiver(PowerNetwork.Starter.ID, (v,c) -> c.client().execute(() -> {
            class_437 screen = c.client().field_1755;
            // An open StarterScreen for the same position is updated in place; otherwise a new
            // screen opens only for status 0, so other statuses never pop up a screen.
            if (screen instanceof StarterScreen s && s.pos.equals(v.pos())) s.update(v);
            else if (v.status()==0) c.client().method_1507(new StarterScreen(v));
        }));
        // Only raises the flag; the dialogue waits for the tick handler.
        ClientPlayNetworking.registerGlobalReceiver(PowerNetwork.OutageDialogue.ID, (v,c) -> c.client().execute(() -> outageDialoguePending = true));
        DeviceEntity.clientTicker = e -> {
            if (e.kind()!=0 || !e.active()) return;
            class_310 mc = class_310.method_1551(); EngineSound old = sounds.get(e.method_11016());
            // A new sound is started when none exists for the position, the old one has finished,
            // or it belongs to another world, so an active engine keeps one looping sound.
            if (old == null || old.method_4793() || old.world != e.method_10997()) { EngineSound s = new EngineSound(e); sounds.put(e.method_11016().method_10062(), s); mc.method_1483().method_4873(s); }
        };
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            sounds.values().removeIf(s -> s.method_4793());
            StoryDialogueHud.tick(mc);
            // With no world loaded, all sounds are stopped and the map, outage flag and HUD are
            // cleared before returning.
            if (mc.field_1687 == null) { sounds.values().forEach(s -> mc.method_1483().method_4870(s)); sounds.clear(); outageDialoguePending = false; StoryDialogueHud.clear(); return; }
            // The dialogue is held back until a player exists and no other screen is open, so it
            // never replaces a screen the player is using.
            if (outageDialoguePending && mc.field_1724 != null && mc.field_1755 == null) {
                outageDialoguePending = false;
                showOutageDialogue(mc);
            }
        });
    }
}
