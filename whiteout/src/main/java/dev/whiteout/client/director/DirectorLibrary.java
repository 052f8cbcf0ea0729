/*
 * Keeps the in-memory set of cutscenes read from the JSON files in config/whiteout/cutscenes and
 * writes changes back to those files. SCENES maps each id to its scene, and FILES maps each id to
 * the file it was read from or last written to, so a loaded scene saves back into that file even
 * when the file name differs from the id. Rename and delete change both the scene files and
 * DirectorTriggerManager, ordering their steps so a failure in a later step undoes the earlier
 * ones.
 */
package dev.whiteout.client.director;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.whiteout.JsonFiles;
import dev.whiteout.client.WhiteoutClientLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class DirectorLibrary {
    private static final Path DIR = Path.of("config", "whiteout", "cutscenes");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Insertion-ordered, so all() lists scenes in the order they were first added; putting an
     * existing id again keeps its place.
     */
    private static final Map<String, DirectorScene> SCENES = new LinkedHashMap<>();
    private static final Map<String, Path> FILES = new HashMap<>();

    private DirectorLibrary() {
    }

    public static void init() {
        load();
    }

    public static void load() {
        // Both maps are cleared first, so scenes that were only in memory are dropped on reload.
        SCENES.clear();
        FILES.clear();
        try {
            Files.createDirectories(DIR);
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(DIR, "*.json")) {
                for (Path path : stream) {
                    try {
                        DirectorScene scene = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8),
                                DirectorScene.class);
                        // Gson returns null for an empty file, and such a file is skipped.
                        if (scene == null) {
                            continue;
                        }
                        scene.normalize();
                        // If two files hold the same id, the one read later replaces the earlier
                        // one in both maps, and the directory stream promises no order.
                        SCENES.put(scene.id, scene);
                        FILES.put(scene.id, path);
                    } catch (Exception e) {
                        WhiteoutClientLog.log("Катсцена " + path.getFileName() + " не загрузилась: "
                                + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            WhiteoutClientLog.log("Не удалось загрузить Whiteout Director: " + e.getMessage());
        }
    }

    public static Collection<DirectorScene> all() {
        return Collections.unmodifiableCollection(SCENES.values());
    }

    public static DirectorScene get(String id) {
        return id == null ? null : SCENES.get(id.trim());
    }

    public static DirectorScene getOrCreate(String id) {
        // Each run of characters other than letters, digits, underscores and hyphens becomes one
        // underscore, so "my scene!" becomes "my_scene_"; null or blank gives "scene".
        String clean = id == null || id.isBlank() ? "scene" : id.trim().replaceAll("[^\\p{L}\\p{N}_-]+", "_");
        DirectorScene existing = SCENES.get(clean);
        if (existing != null) {
            return existing;
        }
        DirectorScene scene = new DirectorScene();
        scene.id = clean;
        scene.durationTicks = 200;
        // With a non-null field_1724, the new scene starts with one camera key at tick 0 built
        // from that object's values and 70.
        if (class_310.method_1551().field_1724 != null) {
            class_746 p = class_310.method_1551().field_1724;
            scene.camera.add(new DirectorScene.CameraKey(0, p.method_33571(), p.method_36454(), p.method_36455(), 70));
        }
        // The scene is only registered in memory: no file is written and FILES has no entry until
        // save is called.
        SCENES.put(clean, scene);
        return scene;
    }

    public static boolean save(DirectorScene scene) {
        if (scene == null) {
            return false;
        }
        try {
            scene.normalize();
            Files.createDirectories(DIR);
            // An id loaded from a file keeps writing to that file, while a new id gets
            // "<id>.json".
            Path file = FILES.getOrDefault(scene.id, DIR.resolve(scene.id + ".json"));
            JsonFiles.write(file, GSON.toJson(scene) + "\n");
            // The maps are updated only after the write succeeds, so a failed save leaves them as
            // they were.
            SCENES.put(scene.id, scene);
            FILES.put(scene.id, file);
            return true;
        } catch (Exception e) {
            WhiteoutClientLog.log("Не удалось сохранить катсцену " + scene.id + ": " + e.getMessage());
            return false;
        }
    }

    public static boolean renameAndSave(String oldId, DirectorScene scene, String newId) {
        if (scene == null) {
            return false;
        }
        // Sanitized like getOrCreate, except that a null or blank newId keeps the scene's current
        // id.
        String clean = newId == null || newId.isBlank() ? scene.id : newId.trim()
                .replaceAll("[^\\p{L}\\p{N}_-]+", "_");
        String old = oldId == null ? "" : oldId.trim();
        if (old.equals(clean)) {
            return save(scene);
        }
        Path target = DIR.resolve(clean + ".json");
        // The case-insensitive check refuses "Intro" when "intro" is loaded, and the file check
        // catches files on disk that did not load.
        if (SCENES.keySet().stream().anyMatch(k -> k.equalsIgnoreCase(clean)) || Files.exists(target)) {
            WhiteoutClientLog.log("Катсцена с таким ID уже существует: " + clean);
            return false;
        }
        // A JSON round-trip copy is saved under the new id, so the caller's scene keeps its old id
        // until every step has succeeded.
        DirectorScene renamed = GSON.fromJson(GSON.toJson(scene), DirectorScene.class);
        renamed.id = clean;
        if (!save(renamed)) {
            return false;
        }
        // Triggers move only after the new file exists; if that fails, the new file and its map
        // entries are removed and the old scene stays as it was.
        if (!DirectorTriggerManager.renameScene(old, clean)) {
            try {
                Files.deleteIfExists(target);
            } catch (Exception e) {
                WhiteoutClientLog.log(e.getMessage());
            }
            SCENES.remove(clean);
            FILES.remove(clean);
            return false;
        }
        try {
            // The old file is deleted last; if that fails, the trigger rename is reversed and the
            // new file and its entries are removed.
            Path oldFile = FILES.getOrDefault(old, DIR.resolve(old + ".json"));
            Files.deleteIfExists(oldFile);
        } catch (Exception e) {
            DirectorTriggerManager.renameScene(clean, old);
            try {
                Files.deleteIfExists(target);
            } catch (Exception ignored) {
            }
            SCENES.remove(clean);
            FILES.remove(clean);
            WhiteoutClientLog.log("Не удалось переименовать катсцену: " + e.getMessage());
            return false;
        }
        // The copy that save registered is replaced by the caller's own object, now carrying the
        // new id, and FILES keeps the path save recorded.
        SCENES.remove(old);
        FILES.remove(old);
        scene.id = clean;
        SCENES.put(clean, scene);
        return true;
    }

    public static boolean delete(String id) {
        if (id == null || id.isBlank()) {
            return false;
        }
        // Matches the file recorded for the id and also any other JSON file whose normalized id
        // equals it, so duplicates go too; files that fail to parse are ignored.
        String key = id.trim();
        Map<Path, Path> staged = new LinkedHashMap<>();
        try {
            Files.createDirectories(DIR);
            List<Path> matches = new ArrayList<>();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(DIR, "*.json")) {
                for (Path path : stream) {
                    if (path.equals(FILES.get(key))) {
                        matches.add(path);
                        continue;
                    }
                    try {
                        DirectorScene stored = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8),
                                DirectorScene.class);
                        if (stored != null && key.equals(stored.normalize().id)) {
                            matches.add(path);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // A scene known only in memory, such as one from getOrCreate, still counts and is
            // removed without touching any file.
            if (matches.isEmpty() && !SCENES.containsKey(key)) {
                return false;
            }
            for (Path path : matches) {
                // Each match is moved aside into a .pending file in the same directory so it can
                // be moved back, and the suffix keeps it out of the *.json scans. REPLACE_EXISTING
                // is needed because createTempFile has already made the target.
                Path temporary = Files.createTempFile(DIR, "deleted-", ".pending");
                try {
                    Files.move(path, temporary, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    Files.deleteIfExists(temporary);
                    throw e;
                }
                staged.put(path, temporary);
            }
            // Trigger removal runs after the files are staged, and its failure becomes an
            // exception so the catch below restores them.
            if (!DirectorTriggerManager.deleteForScene(key)) {
                throw new IOException("Trigger deletion was not saved");
            }
        } catch (Exception e) {
            // Restores every file staged so far, including when a move failed partway through the
            // list.
            for (Map.Entry<Path, Path> entry : staged.entrySet()) {
                try {
                    Files.move(entry.getValue(), entry.getKey(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception restore) {
                    WhiteoutClientLog.log("Не удалось восстановить "
                            + entry.getKey() + ": " + restore.getMessage());
                }
            }
            WhiteoutClientLog.log("Не удалось удалить катсцену " + key + ": " + e.getMessage());
            return false;
        }
        // The maps and backups are cleared only once both the files and the triggers are gone; a
        // backup that cannot be deleted is logged rather than treated as a failure.
        SCENES.remove(key);
        FILES.remove(key);
        for (Path temporary : staged.values()) {
            try {
                Files.deleteIfExists(temporary);
            } catch (Exception e) {
                WhiteoutClientLog.log("Осталась резервная копия удалённой сцены: " + temporary);
            }
        }
        return true;
    }

    /**
     * Builds a 160-tick scene with camera keys at ticks 0, 80 and 160 and one MESSAGE event at
     * tick 20, and returns it after normalize.
     */
    private static DirectorScene demoScene() {
        DirectorScene scene = new DirectorScene();
        scene.id = "director_demo";
        scene.durationTicks = 160;
        scene.camera.add(new DirectorScene.CameraKey(0, new class_243(0, 70, 0), 0, 8, 72));
        scene.camera.add(new DirectorScene.CameraKey(80, new class_243(7, 72, 7), 45, 3, 68));
        scene.camera.add(new DirectorScene.CameraKey(160, new class_243(0, 71, 14), 180, 5, 65));
        scene.events.add(new DirectorScene.Event(20, DirectorScene.EventType.MESSAGE,
                "Whiteout Director: демо-сцена. Координаты камеры лучше заменить в редакторе.", "", ""));
        return scene.normalize();
    }
}
