/*
 * Copies user-chosen OGG tracks into numbered slot files inside a resource pack folder it creates
 * under the game directory, and keeps per-slot display names in a properties file in the config
 * directory. Importing one file, importing a ZIP and removing a slot all follow the same order:
 * make sure the pack files exist, change the slot file, update NAMES, save the names, rewrite
 * sounds.json, then enable and reload the pack. Every public method is synchronized on the class
 * and calls init first, so NAMES is loaded lazily and shared under one lock. Results come back as
 * message strings instead of exceptions, and the dialog methods return an empty string when
 * nothing was selected.
 */
package dev.whiteout.client;

import dev.whiteout.MusicCatalog;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3283;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

public final class CustomMusicManager {
    public static final String PACK_FOLDER = "Whiteout_Custom_Music";
    public static final String PACK_ID = "file/" + PACK_FOLDER;

    private static final Path PACK_ROOT = FabricLoader.getInstance().getGameDir()
            .resolve("resourcepacks").resolve(PACK_FOLDER);
    private static final Path SOUND_DIR = PACK_ROOT.resolve("assets/whiteout/sounds");
    private static final Path SOUND_JSON = PACK_ROOT.resolve("assets/whiteout/sounds.json");
    private static final Path NAMES_FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("whiteout-custom-music.properties");

    /**
     * Maps keys of the form "slot.N" to display names; this is mutable shared state guarded by the
     * class lock.
     */
    private static final Properties NAMES = new Properties();
    /**
     * Stays false after a failed read so that saveNames refuses to overwrite the file with an
     * empty map.
     */
    private static boolean loaded;

    private CustomMusicManager() {
    }

    public static synchronized void init() {
        // loaded is set before reading and cleared again if the names file fails to load, so the
        // next call retries it.
        if (loaded) return;
        loaded = true;
        loadNames();
    }

    public static synchronized String displayName(int slot) {
        init();
        // Slots of zero or below skip the custom lookup. A blank custom name also falls back to
        // the catalog, while a slot named "Storm" shows as "Storm [custom]".
        if (slot <= 0) return MusicCatalog.name(slot);
        String custom = NAMES.getProperty("slot." + slot);
        return custom != null && !custom.isBlank() ? custom + " [custom]" : MusicCatalog.name(slot);
    }

    public static synchronized boolean hasCustom(int slot) {
        init();
        // Whether a slot counts as custom depends on its file existing on disk, not on NAMES, so a
        // saved name with no file still reports false.
        return slot > 0 && slot <= MusicCatalog.COUNT && Files.isRegularFile(slotFile(slot));
    }

    public static synchronized String importWithDialog(int slot) {
        // The slot is checked before the dialog opens, so an invalid slot never shows a picker.
        if (slot < 1 || slot > MusicCatalog.COUNT) return "Некорректный слот";
        String selected = TinyFileDialogs.tinyfd_openFileDialog(
                UiLanguage.tr("Выбери OGG-трек для Whiteout"), "", null, UiLanguage.tr("OGG audio (*.ogg)"), false);
        if (selected == null || selected.isBlank()) return "";
        return importFile(slot, Path.of(selected));
    }

    public static synchronized String importPackWithDialog() {
        String selected = TinyFileDialogs.tinyfd_openFileDialog(
                UiLanguage.tr("Выбери Whiteout resource pack (.zip)"), "", null, UiLanguage.tr("ZIP archive (*.zip)"), false);
        if (selected == null || selected.isBlank()) return "";
        Path source = Path.of(selected);
        if (!Files.isRegularFile(source) || !source.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
            return "Нужен файл .zip";
        init();
        int imported = 0;
        // ensurePackFiles runs inside the try so its IOException becomes a returned message like
        // any other failure.
        try (ZipFile zip = new ZipFile(source.toFile())) {
            ensurePackFiles();
            for (int slot = 1; slot <= MusicCatalog.COUNT; slot++) {
                ZipEntry entry = findSlotEntry(zip, slot);
                // Slots with no matching entry are skipped and keep any track already in place.
                if (entry == null || entry.isDirectory()) continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    byte[] data = in.readAllBytes();
                    // Entries that do not begin with the OggS header are skipped silently. This is
                    // the same check as looksLikeOgg, applied to the bytes held in memory.
                    if (data.length < 4 || data[0] != 'O' || data[1] != 'g' || data[2] != 'g' || data[3] != 'S') continue;
                    Files.write(slotFile(slot), data, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                    // The name comes from the catalog rather than the ZIP, so displayName shows
                    // the catalog name with " [custom]" appended.
                    NAMES.setProperty("slot." + slot, MusicCatalog.name(slot));
                    imported++;
                }
            }
            // With nothing imported, no files were written, so the method returns before saving
            // names or reloading.
            if (imported <= 0) return "В ZIP не найдены music_slot_N.ogg";
            // If saving fails, the slot files already written stay on disk, but sounds.json is not
            // rebuilt.
            saveNames();
            rebuildSoundsJson();
            enableAndReload();
            return "Импортировано треков: " + imported;
        } catch (Exception e) {
            return "Не удалось импортировать ZIP: " + shortMessage(e);
        }
    }

    private static ZipEntry findSlotEntry(ZipFile zip, int slot) {
        // The exact pack path wins. Otherwise the first non-directory entry in ZIP order is used
        // if it is named bare or ends in the slash-prefixed suffix. The slash keeps slot 1 from
        // matching "x/music_slot_11.ogg".
        String exact = "assets/whiteout/sounds/music_slot_" + slot + ".ogg";
        ZipEntry e = zip.getEntry(exact);
        if (e != null) return e;
        String suffix = "/music_slot_" + slot + ".ogg";
        return zip.stream().filter(x -> !x.isDirectory() && (x.getName().equals("music_slot_" + slot + ".ogg") || x.getName().endsWith(suffix))).findFirst().orElse(null);
    }

    static synchronized String importFile(int slot, Path source) {
        init();
        try {
            // Checks run in this order: slot range, regular file, case-insensitive ".ogg"
            // extension, then the OggS header.
            if (slot < 1 || slot > MusicCatalog.COUNT) return "Некорректный слот";
            if (!Files.isRegularFile(source)) return "Файл не найден";
            String lower = source.getFileName().toString().toLowerCase(Locale.ROOT);
            if (!lower.endsWith(".ogg")) return "Нужен файл .ogg";
            if (!looksLikeOgg(source)) return "Файл не похож на OGG/Vorbis";

            ensurePackFiles();
            // REPLACE_EXISTING overwrites the track previously held by this slot.
            Files.copy(source, slotFile(slot), StandardCopyOption.REPLACE_EXISTING);
            // The display name is the source file name without its last extension, e.g. "Night
            // Drive.ogg" gives "Night Drive".
            String name = stripExtension(source.getFileName().toString());
            NAMES.setProperty("slot." + slot, name);
            saveNames();
            rebuildSoundsJson();
            enableAndReload();
            return "Слот " + slot + ": " + name + " — импортирован";
        } catch (Exception e) {
            return "Не удалось импортировать: " + shortMessage(e);
        }
    }

    public static synchronized String remove(int slot) {
        init();
        try {
            if (slot < 1 || slot > MusicCatalog.COUNT) return "Некорректный слот";
            // deleteIfExists lets an empty slot be reset without error, and the pack is still
            // rebuilt.
            Files.deleteIfExists(slotFile(slot));
            NAMES.remove("slot." + slot);
            saveNames();
            // The pack folder is recreated before sounds.json is rewritten, so removing a slot
            // works even if nothing was imported before.
            ensurePackFiles();
            rebuildSoundsJson();
            enableAndReload();
            return "Слот " + slot + " возвращён к встроенному треку";
        } catch (Exception e) {
            return "Не удалось сбросить слот: " + shortMessage(e);
        }
    }

    public static synchronized int customCount() {
        init();
        int n = 0;
        // hasCustom takes the same class lock again, which is allowed because Java monitors are
        // reentrant.
        for (int i = 1; i <= MusicCatalog.COUNT; i++) if (hasCustom(i)) n++;
        return n;
    }

    private static Path slotFile(int slot) {
        return SOUND_DIR.resolve("music_slot_" + slot + ".ogg");
    }

    private static boolean looksLikeOgg(Path source) throws IOException {
        // Files shorter than four bytes fail at once. A read past the end returns -1, which can
        // never match a header letter.
        if (Files.size(source) < 4) return false;
        try (InputStream in = Files.newInputStream(source)) {
            return in.read() == 'O' && in.read() == 'g' && in.read() == 'g' && in.read() == 'S';
        }
    }

    private static String stripExtension(String file) {
        int dot = file.lastIndexOf('.');
        // The check dot > 0 keeps names with only a leading dot whole. "a.b.ogg" becomes "a.b",
        // and the result is trimmed.
        return (dot > 0 ? file.substring(0, dot) : file).trim();
    }

    private static void loadNames() {
        NAMES.clear();
        // A missing names file is the normal first-run case: NAMES stays empty and loaded stays
        // true.
        if (!Files.isRegularFile(NAMES_FILE)) return;
        try (Reader r = Files.newBufferedReader(NAMES_FILE, StandardCharsets.UTF_8)) {
            NAMES.load(r);
        } catch (Exception ignored) {
            loaded = false;
        }
    }

    private static void saveNames() throws IOException {
        // This refuses to write while an earlier read has failed, so existing names are not lost.
        if (!loaded) throw new IOException("names file could not be read");
        Files.createDirectories(NAMES_FILE.getParent());
        try (Writer w = Files.newBufferedWriter(NAMES_FILE, StandardCharsets.UTF_8)) {
            NAMES.store(w, "Whiteout custom music slot names");
        }
    }

    private static void ensurePackFiles() throws IOException {
        // pack.mcmeta is rewritten on every call, so hand edits to it do not survive.
        Files.createDirectories(SOUND_DIR);
        Path mcmeta = PACK_ROOT.resolve("pack.mcmeta");
        String json = "{\n"
                + "  \"pack\": {\n"
                + "    \"pack_format\": 46,\n"
                + "    \"description\": \"Whiteout custom music (generated automatically)\"\n"
                + "  }\n"
                + "}\n";
        Files.writeString(mcmeta, json, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static void rebuildSoundsJson() throws IOException {
        StringBuilder out = new StringBuilder();
        out.append("{\n");
        boolean first = true;
        // Only slots whose file exists get an entry, and the first flag places the commas. With
        // slots 2 and 5 present, two blocks are joined by ",\n"; with none present, the output is
        // "{\n\n}\n".
        for (int slot = 1; slot <= MusicCatalog.COUNT; slot++) {
            if (!Files.isRegularFile(slotFile(slot))) continue;
            if (!first) out.append(",\n");
            first = false;
            out.append("  \"music_slot_").append(slot).append("\": {\n")
                    .append("    \"replace\": true,\n")
                    .append("    \"sounds\": [{\"name\": \"whiteout:music_slot_").append(slot).append("\", \"stream\": true}]\n")
                    .append("  }");
        }
        out.append("\n}\n");
        Files.createDirectories(SOUND_JSON.getParent());
        Files.writeString(SOUND_JSON, out.toString(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static void enableAndReload() {
        class_310 client = class_310.method_1551();
        // The work is queued through client.execute instead of running on the caller's thread.
        // Exceptions inside are swallowed, so callers report success even if enabling or reloading
        // fails.
        client.execute(() -> {
            try {
                class_3283 manager = client.method_1520();
                manager.method_14445();
                // PACK_ID is used when the manager reports it directly; otherwise the first listed
                // id ending in the folder name is used, falling back to PACK_ID.
                String id = manager.method_29207(PACK_ID) ? PACK_ID
                        : manager.method_29206().stream().filter(x -> x.endsWith(PACK_FOLDER)).findFirst().orElse(PACK_ID);
                if (manager.method_29207(id) && !manager.method_29210().contains(id)) {
                    manager.method_49427(id);
                }
                // The contains check keeps the id from being added twice to this list.
                if (!client.field_1690.field_1887.contains(id)) {
                    client.field_1690.field_1887.add(id);
                }
                client.field_1690.field_1846.remove(id);
                client.field_1690.method_1640();
                client.method_1521();
            } catch (Exception ignored) {
            }
        });
    }

    private static String shortMessage(Exception e) {
        String s = e.getMessage();
        // Null or blank messages fall back to the exception's simple class name, so the caller
        // always has some text to show.
        return s == null || s.isBlank() ? e.getClass().getSimpleName() : s;
    }
}
