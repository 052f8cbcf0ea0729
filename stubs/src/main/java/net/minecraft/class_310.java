// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.server.MinecraftServer;

/** The client: player, world, open screen, options, window; ticked and framed by the host. */
public class class_310 {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_1297 field_1692;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_761 field_1769 = field_1773.hostWorldRenderer();
    public final class_702 field_1713 = new class_702();
    private final class_1041 window = new class_1041();
    private final class_4599 buffers = new class_4599();
    private final class_9779 ticks = new class_9779();
    private final class_1144 sounds = new class_1144();
    private final class_3283 packs = new class_3283(Path.of("resourcepacks"));
    /** The packs that options.txt lists are enabled at start, as in the game. */
    { field_1690.field_1887.forEach(packs::method_49427); }
    private class_3300 resources = packs.hostResources();
    private class_276 framebuffer;
    private class_634 handler;
    private class_1297 camera;
    private boolean stopRequested, walking;

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }
    public class_4599 method_22940() { return buffers; }
    public class_634 method_1562() { return handler; }
    public class_1144 method_1483() { return sounds; }
    public class_3283 method_1520() { return packs; }
    public class_3300 method_1478() { return resources; }
    public class_4071 method_18506() { return null; }

    public class_276 method_1522() {
        if (framebuffer == null) framebuffer = new class_6367("Main", 854, 480, true);
        return framebuffer;
    }

    /** reloadResources: a manager over the enabled packs, read by every client reload listener. */
    public CompletableFuture<Void> method_1521() {
        resources = packs.hostResources();
        ResourceLoader.get(class_3264.field_14188).hostReload(resources);
        return CompletableFuture.completedFuture(null);
    }
    public class_1297 method_1560() { return camera; }
    public void method_1504(class_1297 entity) { camera = entity; }
    public boolean method_1493() { return field_1755 != null && field_1755.method_25421(); }
    public boolean method_1569() { return true; }
    public void execute(Runnable task) { Host.later(task); }
    public void method_1592() { stopRequested = true; }

    /** setScreen: the old screen's removed(), then the new one's init; no screen and no world gives the title screen. */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** Host: the client singleton joined to the server player's world. */
    public static class_310 hostInit(MinecraftServer server, class_3222 player) {
        class_310 client = new class_310();
        instance = client;
        client.handler = new class_634(player);
        client.field_1687 = new class_638(player.method_51469());
        client.field_1724 = new class_746(client.field_1687, player, client.handler, new class_743(client.field_1690));
        client.camera = client.field_1724;
        client.field_1724.hostSync();
        return client;
    }

    /** Host: held movement keys walk the player along its yaw, 0.216 blocks a tick (0.28 sprinting); letting go stops it. */
    private void hostWalk(class_3222 p, class_241 m) {
        if (m.field_1343 == 0 && m.field_1342 == 0) { if (walking) p.method_18799(class_243.field_1353); walking = false; return; }
        double speed = p.method_5624() ? 0.28 : 0.216, yaw = Math.toRadians(p.method_36454());
        class_243 v = new class_243((m.field_1343 * Math.cos(yaw) - m.field_1342 * Math.sin(yaw)) * speed, 0, (m.field_1342 * Math.cos(yaw) + m.field_1343 * Math.sin(yaw)) * speed);
        p.method_18799(v);
        p.method_5814(p.method_23317() + v.field_1352, p.method_23318(), p.method_23321() + v.field_1350);
        walking = true;
    }

    /** Host: the entity under the crosshair: the first one the look from the eyes meets within 3 blocks, unless a block is in the way. */
    private class_1297 hostTarget() {
        class_243 eye = field_1724.method_33571(), look = field_1724.method_5828(1f);
        for (double d = 0; d <= 3; d += 0.05) {
            class_243 p = eye.method_1019(look.method_1021(d));
            if (!field_1687.method_8320(class_2338.method_49638(p)).method_26215()) return null;
            for (class_1297 e : field_1687.method_18112())
                if (e != field_1724 && e != field_1724.hostServerPlayer() && !e.method_31481() && e.method_5829().method_1006(p)) return e;
        }
        return null;
    }

    /** Host: one client tick: sync from the server player, input, screen tick, END_CLIENT_TICK; then the held keys are let go. */
    public void hostTick() {
        if (field_1724 != null) {
            class_3218 serverWorld = field_1724.hostServerPlayer().method_51469();
            if (field_1687.hostServerWorld() != serverWorld) field_1724.hostWorld(field_1687 = new class_638(serverWorld));
            field_1724.hostSync();
            field_1724.field_3913.method_3129();
            class_10185 keys = field_1724.field_3913.field_54155;
            field_1724.method_5728(keys.sprint() && keys.forward());
            field_1724.hostServerPlayer().method_5728(field_1724.method_5624());
            hostWalk(field_1724.hostServerPlayer(), field_1724.field_3913.hostMovement());
            field_1692 = hostTarget();
        }
        if (field_1687 != null) field_1687.hostTickBlockEntities();
        if (field_1755 != null) field_1755.method_25393();
        field_1713.method_3057();
        sounds.hostTick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        class_304.hostReleaseAll();
    }

    /** Host: one frame: the world (H6's game renderer), the HUD callbacks, then the open screen; returns what was drawn. */
    public List<String> hostFrame() {
        class_332 context = new class_332(this);
        if (field_1687 != null) {
            field_1773.hostRenderWorld(ticks);
            if (!field_1690.field_1842) HudRenderCallback.EVENT.invoker().onHudRender(context, ticks);
        }
        if (field_1755 != null) field_1755.hostRender(context, ticks.method_60637(false));
        return context.hostLines;
    }

    /** Host: a key press in game: ESC with no screen opens the pause menu, F5 changes the perspective; otherwise the bindings of that id or key are pressed. */
    public boolean hostKey(String name) {
        if (field_1755 == null && class_3675.hostKeyCode(name) == 256) { method_1507(new class_433(true)); return true; }
        if (field_1755 == null && class_3675.hostKeyCode(name) == 294) {
            // F5: first person, third person from behind, third person from the front.
            field_1690.method_31043(class_5498.values()[(field_1690.method_31044().ordinal() + 1) % 3]);
            return true;
        }
        return class_304.hostPress(name);
    }

    /** Host: the mouse moved in game (no screen open) turns the player, one unit a pixel at the default sensitivity; the server hears of the turn. */
    public boolean hostMouse(double dx, double dy) {
        if (field_1755 != null || field_1724 == null) return false;
        field_1724.method_5872(dx, dy);
        field_1724.hostServerPlayer().method_36456(field_1724.method_36454());
        field_1724.hostServerPlayer().method_36457(field_1724.method_36455());
        return true;
    }

    /** Host: a key press on the open screen (in game when none is open). */
    public boolean hostPress(String name) {
        if (field_1755 == null || class_3675.hostKeyCode(name) < 0) return hostKey(name);
        return field_1755.hostKey(name);
    }

    public boolean hostStopRequested() { return stopRequested; }
}
