// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package host;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.loader.api.FabricLoader;
import com.mojang.blaze3d.systems.RenderSystem;
import de.markusbordihn.easynpc.entity.Humanoid;
import net.minecraft.class_11909;
import net.minecraft.class_276;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_304;
import net.minecraft.class_339;
import net.minecraft.class_2680;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * The game the launcher drives, loaded by the transforming loader so that it links against the
 * same stand-in classes as the mod: starts the mod, the server and one client player, then runs
 * typed lines as a player would.
 */
public final class Session implements Predicate<String> {
    private static final class_1268 HAND = class_1268.field_5808;
    private final MinecraftServer server;
    private final class_3222 player;
    private final class_310 client;

    public Session(Path runDir, String modId, String version, List<String> main, List<String> clientMain) throws ReflectiveOperationException {
        GlWindow.open();
        FabricLoader.hostAddMod(modId, version);
        // The Easy NPC stand-in (de.markusbordihn.easynpc) is loaded with it.
        FabricLoader.hostAddMod("easy_npc", "1.0.0-stand-in");
        for (String name : main) ((ModInitializer) create(name)).onInitialize();
        for (String name : clientMain) ((ClientModInitializer) create(name)).onInitializeClient();
        Host.pump();
        server = new MinecraftServer(runDir);
        WorldSave.load(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        Host.pump();
        player = server.hostJoin("Player");
        class_310.hostInit(server, player);
        client = class_310.method_1551();
        Host.pump();
    }

    private static Object create(String name) throws ReflectiveOperationException {
        return Class.forName(name, true, Session.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    /** Runs one typed line; false after quit. */
    @Override public boolean test(String line) {
        String text = line.strip();
        String[] a = text.split("\\s+");
        try {
            if (text.isEmpty() || text.startsWith("#")) return true;
            GlWindow.current();
            if (text.startsWith("/")) command(text.substring(1));
            else switch (a[0]) {
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "frame" -> frame();
                case "shot" -> shot(Path.of(tail(text, 1)));
                case "sounds" -> client.method_1483().hostPlaying().forEach(s -> Host.print(String.format(java.util.Locale.ROOT, "sound %s %.3f (own %.3f) file %s", s.method_4775(), client.method_1483().hostVolume(s), s.method_4781(), s.method_4776().method_4766())));
                case "mouse" -> { if (!client.hostMouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]))) Host.print("[error] A screen is open: the mouse moves its pointer"); }
                case "camera" -> {
                    client.hostFrame();
                    class_4184 c = client.field_1773.method_19418();
                    Host.print(String.format(java.util.Locale.ROOT, "camera %.2f %.2f %.2f yaw %.1f pitch %.1f fov %.1f roll %.1f", c.method_19326().field_1352, c.method_19326().field_1351, c.method_19326().field_1350, c.method_19330(), c.method_19329(), client.field_1773.hostLastFov, c.hostRoll()));
                }
                case "key" -> key(tail(text, 1));
                case "where" -> { if (a.length > 1) where(tail(text, 1)); else Host.print(String.format(java.util.Locale.ROOT, "at %.2f %.2f %.2f", client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321())); }
                case "hold", "release" -> { if (!class_304.hostHold(tail(text, 1), a[0].equals("hold"))) Host.print("[error] No key binding: " + tail(text, 1)); }
                case "use" -> use(a, text);
                case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "clear" -> { player.method_31548().hostClear(); Host.print("Removed all items from " + player.method_5477().getString()); }
                case "slot" -> {
                    player.method_31548().hostSelect(Integer.parseInt(a[1]) - 1);
                    class_1799 held = player.method_6047();
                    Host.print("Slot " + a[1] + ": " + held + (held.method_7936() > 0 ? " (durability " + (held.method_7936() - held.method_7919()) + "/" + held.method_7936() + ")" : ""));
                }
                case "sneak" -> { player.method_5660(a[1].equals("on")); client.field_1724.method_5660(a[1].equals("on")); Host.print("Sneaking: " + a[1]); }
                case "weather" -> { world().hostWeather(a[1].equals("rain")); Host.print("Set the weather to " + a[1]); }
                case "gamemode" -> { player.hostGameMode(a[1]); client.field_1724.hostSync(); Host.print("Set own game mode to " + a[1]); }
                case "tp" -> {
                    player.hostStopRiding();
                    player.method_5814(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    client.field_1724.hostSync();
                    Host.print("Teleported " + player.method_5477().getString() + " to " + a[1] + ", " + a[2] + ", " + a[3]);
                }
                case "setblock" -> setblock(pos(a), a[4]);
                case "block" -> {
                    class_2680 state = world().method_8320(pos(a));
                    int power = state.hostRedstone(world(), pos(a)), light = state.hostLight();
                    Host.print(a[1] + " " + a[2] + " " + a[3] + ": " + state + (light > 0 ? " (light " + light + ")" : "") + (power < 0 ? "" : " (redstone " + power + ")"));
                }
                case "spawn" -> spawn(a);
                case "loot" -> Host.print("loot " + a[1] + ": " + LootTableEvents.hostLoad(class_5321.method_29179(
                        class_5321.method_29180(class_2960.method_60655("minecraft", "loot_table")), class_2960.method_60654(a[1])), LootTableSource.VANILLA).hostPools());
                case "biome" -> biome(a);
                case "drops" -> world().hostDrops.forEach(d -> Host.print("drop " + d.getValue() + " at " + d.getKey().method_23854()));
                case "screen" -> screen();
                case "click" -> click(tail(text, 1));
                case "type" -> type(Integer.parseInt(a[1]), tail(text, 2));
                case "press" -> press(a[1]);
                case "title" -> client.method_1507(new class_442());
                case "reload" -> { client.method_1521(); Host.print("Resources reloaded"); }
                case "close" -> { if (client.field_1755 != null) client.field_1755.method_25419(); }
                case "window" -> {
                    client.method_22683().hostResize(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                    if (client.field_1755 != null) client.field_1755.method_25410(client, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                }
                case "quit" -> { quit(); return false; }
                default -> Host.print("[error] Unknown input: " + text);
            }
            Host.pump();
            if (client.hostStopRequested()) { quit(); return false; }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Host.print("[error] Bad input: " + text + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")"));
        }
        return true;
    }

    /** One frame: what was drawn is printed; with a GL window the main target is then shown in it. */
    private void frame() {
        List<String> drawn = client.hostFrame();
        drawn.stream().filter(l -> l.startsWith("text ") || l.startsWith("tooltip ")).forEach(Host::print);
        client.field_1769.hostQueue.hostSubmits.forEach(m -> Host.print("model " + m.part() + " " + m.layer()));
        class_243 cam = client.field_1773.method_19418().method_19326();
        client.field_1769.hostItems.hostDrawn.forEach(d -> {
            org.joml.Vector3f at = d.matrix().getTranslation(new org.joml.Vector3f());
            Host.print(String.format(java.util.Locale.ROOT, "item %s at %.2f %.2f %.2f", d.stack(), cam.field_1352 + at.x, cam.field_1351 + at.y, cam.field_1350 + at.z));
        });
        if (RenderSystem.hostGl()) {
            class_276 main = client.method_1522();
            GlWindow.drawGui(drawn, main.hostFramebuffer(), main.field_1482, main.field_1481, client.method_22683().method_4486(), client.method_22683().method_4502());
            GlWindow.show(main.hostFramebuffer(), main.field_1482, main.field_1481);
        }
    }

    /** Saves the window's pixels as a PNG (F2 in the game). */
    private void shot(Path file) {
        if (!RenderSystem.hostGl()) { Host.print("[error] No GL window: no screenshot"); return; }
        class_276 main = client.method_1522();
        try {
            GlWindow.shot(main.hostFramebuffer(), main.field_1482, main.field_1481, file);
            Host.print("Saved screenshot as " + file.getFileName());
        } catch (java.io.IOException e) {
            Host.print("[error] Couldn't save screenshot: " + e.getMessage());
        }
    }

    /** The words after the first n, as typed. */
    private static String tail(String text, int n) {
        String rest = text;
        for (int i = 0; i < n; i++) rest = rest.substring(rest.indexOf(' ') < 0 ? rest.length() : rest.indexOf(' ')).strip();
        if (rest.isEmpty()) throw new IndexOutOfBoundsException();
        return rest;
    }

    private static class_2338 pos(String[] a) { return new class_2338(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])); }

    private class_3218 world() { return player.method_51469(); }

    /** Client commands first; what they do not know goes to the server, as in the game. */
    private void command(String text) {
        if (!ClientCommandManager.hostRun(text)) server.method_3734().method_44252(player.method_5671(), text);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.hostTick();
            Host.pump();
            client.hostTick();
            Host.pump();
        }
    }

    /** A key in game: its bindings are pressed and seen in the next tick (ESC opens the pause menu). */
    private void key(String name) {
        if (client.hostKey(name)) tick(1);
        else Host.print("[error] No key binding: " + name);
    }

    /** The client side first (events, then the game's own use); the server's side unless the client failed it. */
    private void use(String[] a, String text) {
        class_1657 local = client.field_1724;
        class_1937 localWorld = client.field_1687;
        switch (a[1]) {
            case "item" -> {
                if (useItem(local, localWorld) != class_1269.field_5814) { Host.pump(); useItem(player, world()); }
            }
            case "block" -> {
                class_2338 pos = new class_2338(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                // The top face at its centre, or the point of the block given as fractions hx hy hz.
                double hx = a.length > 7 ? Double.parseDouble(a[5]) : 0.5, hy = a.length > 7 ? Double.parseDouble(a[6]) : 1, hz = a.length > 7 ? Double.parseDouble(a[7]) : 0.5;
                class_3965 hit = new class_3965(new class_243(pos.method_10263() + hx, pos.method_10264() + hy, pos.method_10260() + hz), class_2350.field_11036, pos, false);
                class_1269 r = UseBlockCallback.EVENT.invoker().interact(local, localWorld, HAND, hit);
                if (r == class_1269.field_5811) r = localWorld.method_8320(pos).hostUse(localWorld, local, HAND, hit);
                if (r == class_1269.field_5814) return;
                Host.pump();
                if (UseBlockCallback.EVENT.invoker().interact(player, world(), HAND, hit) == class_1269.field_5811)
                    class_4970.hostInteractBlock(player, world(), HAND, hit);
            }
            case "entity" -> {
                String name = tail(text, 2);
                class_1297 target = world().hostFind(name);
                if (target == null) { Host.print("[error] No entity named " + name); return; }
                class_1269 r = UseEntityCallback.EVENT.invoker().interact(local, localWorld, HAND, target, null);
                if (r == class_1269.field_5811) r = target.method_5688(local, HAND);
                if (r == class_1269.field_5814) return;
                Host.pump();
                if (UseEntityCallback.EVENT.invoker().interact(player, world(), HAND, target, null) == class_1269.field_5811) target.method_5688(player, HAND);
            }
            default -> Host.print("[error] Use item, block x y z or entity <name>");
        }
    }

    private static class_1269 useItem(class_1657 user, class_1937 world) {
        class_1269 r = UseItemCallback.EVENT.invoker().interact(user, world, HAND);
        return r == class_1269.field_5811 ? user.method_5998(HAND).method_7913(world, user, HAND) : r;
    }

    private void give(String id, int count) {
        class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(id));
        if (item == null) { Host.print("[error] Unknown item: " + id); return; }
        player.method_31548().method_7394(new class_1799(item, count));
        Host.print("Gave " + count + " [" + id + "] to " + player.method_5477().getString());
    }

    private void setblock(class_2338 pos, String id) {
        class_2248 block = class_7923.field_41175.method_63535(class_2960.method_60654(id));
        if (block == null) { Host.print("[error] Unknown block: " + id); return; }
        world().method_8501(pos, block.method_9564());
        Host.print("Changed the block at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260());
    }

    /** Where an entity named so (or with that UUID) stands; an Easy NPC's pose and animation too. */
    private void where(String name) {
        class_1297 e = world().hostFind(name);
        if (e == null) Host.print("[error] No entity named " + name);
        else Host.print(String.format(java.util.Locale.ROOT, "%s at %.2f %.2f %.2f", name, e.method_23317(), e.method_23318(), e.method_23321())
                + (e instanceof Humanoid npc ? " " + npc.hostState() : ""));
    }

    private void spawn(String[] a) {
        String name = a.length > 5 ? String.join(" ", List.of(a).subList(5, a.length)) : null;
        class_1297 e = world().hostSpawn(a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), name);
        if (e == null) { Host.print("[error] Unknown entity: " + a[1]); return; }
        Host.print("Summoned new " + e.method_5477().getString());
    }

    /** The features mods add to a biome with the given tags. */
    private static void biome(String[] a) {
        Set<class_6862<class_1959>> tags = new HashSet<>();
        for (String t : List.of(a).subList(1, a.length))
            tags.add(new class_6862<>(class_5321.method_29180(class_2960.method_60655("minecraft", "worldgen/biome")), class_2960.method_60654(t), Set.of()));
        for (BiomeModifications.Added added : BiomeModifications.hostFeatures(new BiomeSelectionContext(tags)))
            Host.print("feature " + added.feature().method_29177() + " (" + added.step() + ")");
    }

    private void screen() {
        class_437 s = client.field_1755;
        if (s == null) { Host.print("screen: none"); return; }
        Host.print("screen " + s.getClass().getName() + " \"" + s.method_25440().getString() + "\"");
        List<class_339> widgets = s.hostWidgets();
        for (int i = 0; i < widgets.size(); i++) {
            class_339 w = widgets.get(i);
            Host.print("  " + i + " " + w.hostKind() + " \"" + w.hostLabel() + "\"" + (w.field_22763 && w.field_22764 ? "" : " (inactive)"));
        }
    }

    /** The widget at that index of the listing, or the first whose label is that text. */
    private class_339 widget(String which) {
        class_437 s = client.field_1755;
        if (s == null) { Host.print("[error] No screen is open"); return null; }
        List<class_339> widgets = s.hostWidgets();
        if (which.chars().allMatch(Character::isDigit)) return widgets.get(Integer.parseInt(which));
        for (class_339 w : widgets) if (w.hostLabel().equals(which)) return w;
        for (class_339 w : widgets) if (w.hostLabel().equalsIgnoreCase(which)) return w;
        Host.print("[error] No widget " + which);
        return null;
    }

    private void click(String which) {
        String[] xy = which.split("\\s+");
        if (xy.length == 2 && which.matches("[0-9.]+\\s+[0-9.]+") && client.field_1755 != null) {
            client.field_1755.method_25402(new class_11909(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0), false);
            return;
        }
        class_339 w = widget(which);
        if (w == null) return;
        if (!w.field_22763 || !w.field_22764) Host.print("[error] Widget " + which + " is not active");
        else w.hostClick();
    }

    private void type(int index, String text) {
        class_339 w = widget(String.valueOf(index));
        if (w != null && !w.hostType(text)) Host.print("[error] Widget " + index + " takes no text");
    }

    /** A key on the open screen; with none open, a key in game. */
    private void press(String name) {
        if (client.field_1755 == null) key(name);
        else if (class_3675.hostKeyCode(name) < 0) Host.print("[error] Unknown key: " + name);
        else client.hostPress(name);
    }

    private void quit() {
        ClientPlayNetworking.hostDisconnect();
        Host.pump();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        WorldSave.save(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        Host.pump();
    }
}
