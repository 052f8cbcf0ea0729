package dev.whiteout.power;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.whiteout.JsonFiles;
import dev.whiteout.client.DialogueManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Removes a script from config/whiteout/dialogues.json, or resets a built-in one (a script of the
 * example file) to its built-in text, then reloads DialogueManager. The previous file stays as
 * dialogues.json.bak.
 */
public final class DialogueCatalog {
    private static final Path FILE = Path.of("config", "whiteout", "dialogues.json");

    private DialogueCatalog() {}

    public static boolean isBuiltin(String id) { return builtins().has(id); }

    /** Returns false when the file holds no script with this id; a malformed file throws. */
    public static boolean deleteScript(String id) throws IOException {
        if (id == null || !Files.exists(FILE)) return false;
        JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!root.has("dialogues") || !root.get("dialogues").isJsonObject()) return false;
        JsonObject dialogues = root.getAsJsonObject("dialogues");
        if (!dialogues.has(id)) return false;
        JsonObject builtins = builtins();
        if (builtins.has(id)) dialogues.add(id, builtins.get(id));
        else dialogues.remove(id);
        JsonFiles.write(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n");
        DialogueManagerReload.reload();
        return true;
    }

    private static JsonObject builtins() {
        return JsonParser.parseString(DialogueManager.exampleJson()).getAsJsonObject().getAsJsonObject("dialogues");
    }
}
