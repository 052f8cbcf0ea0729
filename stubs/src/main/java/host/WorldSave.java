// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_11352;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.class_8942;
import net.minecraft.server.MinecraftServer;

/** The world save: at stop each world's blocks and block entities (their NBT) go to world/blocks.json, and come back at start. */
final class WorldSave {
    private static Path file(MinecraftServer server) { return server.method_27050(class_5218.field_24188).resolve("blocks.json"); }

    /**
     * Keeps each world as one JSON file of block positions, state strings and block entity data,
     * unlike Minecraft, which stores a world's chunks in region files under the world folder.
     */
    static void save(MinecraftServer server) {
        JsonObject root = new JsonObject();
        for (class_3218 world : server.method_3738()) {
            JsonArray blocks = new JsonArray(), entities = new JsonArray();
            world.hostForEachBlock((pos, state) -> {
                JsonArray b = new JsonArray();
                b.add(pos.method_10263()); b.add(pos.method_10264()); b.add(pos.method_10260()); b.add(state.toString());
                blocks.add(b);
            });
            for (class_2586 be : world.hostBlockEntities()) entities.add(json(be.method_38242(world.method_30349())));
            JsonObject w = new JsonObject();
            w.add("blocks", blocks);
            w.add("block_entities", entities);
            root.add(world.method_27983().method_29177().toString(), w);
        }
        try { Files.writeString(file(server), root.toString(), StandardCharsets.UTF_8); }
        catch (IOException e) { Host.print("[error] The world could not be saved: " + e); }
    }

    static void load(MinecraftServer server) {
        if (!Files.isRegularFile(file(server))) return;
        JsonObject root;
        try { root = JsonParser.parseString(Files.readString(file(server), StandardCharsets.UTF_8)).getAsJsonObject(); }
        catch (IOException | RuntimeException e) { Host.print("[error] The world could not be loaded: " + e); return; }
        for (class_3218 world : server.method_3738()) {
            JsonObject w = root.getAsJsonObject(world.method_27983().method_29177().toString());
            if (w == null) continue;
            for (JsonElement e : w.getAsJsonArray("blocks")) {
                JsonArray b = e.getAsJsonArray();
                class_2680 state = state(b.get(3).getAsString());
                if (state != null) world.method_8652(new class_2338(b.get(0).getAsInt(), b.get(1).getAsInt(), b.get(2).getAsInt()), state, 16);
            }
            for (JsonElement e : w.getAsJsonArray("block_entities")) {
                class_2487 nbt = nbt(e.getAsJsonObject());
                class_2338 pos = new class_2338(nbt.method_10550("x"), nbt.method_10550("y"), nbt.method_10550("z"));
                class_2586 be = world.method_8321(pos);
                if (be != null) be.method_58690(class_11352.method_71417(class_8942.field_60348, world.method_30349(), nbt));
            }
        }
    }

    /** "ns:id[name=value,...]" as the state prints itself; null for an unknown block. */
    private static class_2680 state(String text) {
        int open = text.indexOf('[');
        class_2248 block = class_7923.field_41175.method_63535(class_2960.method_60654(open < 0 ? text : text.substring(0, open)));
        if (block == null) return null;
        class_2680 state = block.method_9564();
        if (open < 0) return state;
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            class_2769<?> property = block.method_9595().method_11663(kv[0]);
            if (property != null) state = with(state, property, kv[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        for (T v : property.method_11898()) if (property.method_11901(v).equals(value)) return state.method_11657(property, v);
        return state;
    }

    /** Integers as numbers, strings as strings, compounds as objects, bytes and floats as ["b", n] and ["f", x]. */
    private static JsonObject json(class_2487 nbt) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> e : nbt.hostValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof class_2487 c) o.add(e.getKey(), json(c));
            else if (v instanceof Integer i) o.addProperty(e.getKey(), i);
            else if (v instanceof String s) o.addProperty(e.getKey(), s);
            else if (v instanceof Byte || v instanceof Float) {
                JsonArray t = new JsonArray();
                t.add(v instanceof Byte ? "b" : "f"); t.add((Number) v);
                o.add(e.getKey(), t);
            }
        }
        return o;
    }

    private static class_2487 nbt(JsonObject o) {
        class_2487 nbt = new class_2487();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) nbt.method_10566(e.getKey(), nbt(v.getAsJsonObject()));
            else if (v.isJsonArray()) nbt.hostValues().put(e.getKey(), v.getAsJsonArray().get(0).getAsString().equals("b")
                    ? (Object) v.getAsJsonArray().get(1).getAsByte() : (Object) v.getAsJsonArray().get(1).getAsFloat());
            else if (v.getAsJsonPrimitive().isNumber()) nbt.method_10569(e.getKey(), v.getAsInt());
            else nbt.method_10582(e.getKey(), v.getAsString());
        }
        return nbt;
    }

    private WorldSave() {
    }
}
