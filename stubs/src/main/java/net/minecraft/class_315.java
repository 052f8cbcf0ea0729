// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Game options: the movement keys, HUD hidden, perspective, bobbing, volumes, resource packs. */
public class class_315 {
    /**
     * The category's id is null in this stub, while the game's movement category has its own
     * identifier.
     */
    private static final class_304.class_11900 MOVEMENT = new class_304.class_11900(null);
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, 87, MOVEMENT);
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, 65, MOVEMENT);
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, 83, MOVEMENT);
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, 68, MOVEMENT);
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, 32, MOVEMENT);
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, 340, MOVEMENT);
    public final class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, 341, MOVEMENT);
    public boolean field_1842;
    public List<String> field_1846 = new ArrayList<>();
    public List<String> field_1887 = new ArrayList<>();
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Boolean> bobView = new class_7172<>(true);
    private final Map<class_3419, Float> volumes = new HashMap<>();

    /** Reads the resource pack list of options.txt in the working directory (as the game does at start); a bad line is skipped. */
    public class_315() {
        // Only the resourcePacks line is read, while the game loads every option in the file.
        try {
            if (Files.isRegularFile(Path.of("options.txt")))
                for (String line : Files.readAllLines(Path.of("options.txt")))
                    if (line.startsWith("resourcePacks:")) JsonParser.parseString(line.substring(14)).getAsJsonArray().forEach(e -> field_1887.add(e.getAsString()));
        } catch (IOException | RuntimeException e) {
            host.Host.print("[options] Skipping bad option: " + e.getMessage());
        }
    }

    public class_5498 method_31044() { return perspective; }
    public void method_31043(class_5498 value) { perspective = value; }
    public class_7172<Boolean> method_42448() { return bobView; }
    /**
     * Nothing fills this map, so every category reads 1.0, while the game's volumes can be
     * changed.
     */
    public float method_71978(class_3419 category) { return volumes.getOrDefault(category, 1.0F); }
    public int method_38521() { return 12; }

    /** Writes options.txt in the working directory. */
    public void method_1640() {
        try {
            Files.writeString(Path.of("options.txt"), "resourcePacks:" + new Gson().toJson(field_1887) + "\nincompatibleResourcePacks:" + new Gson().toJson(field_1846) + "\nhideGui:" + field_1842 + "\n");
        } catch (IOException e) {
            // The failure is rethrown in this stub, where the game logs it and goes on.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
