// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** ResourcePackManager: "vanilla" plus one "file/<name>" pack per folder or .zip in the resourcepacks folder. */
public class class_3283 {
    private final Path folder;
    private final Map<String, Path> packs = new LinkedHashMap<>();
    private final List<String> enabled = new ArrayList<>();

    public class_3283(Path folder) { this.folder = folder; method_14445(); enabled.add("vanilla"); }

    /** Scans the folder again; enabled packs that are gone are dropped. */
    public void method_14445() {
        packs.clear();
        packs.put("vanilla", null);
        if (Files.isDirectory(folder)) {
            try (Stream<Path> list = Files.list(folder)) {
                list.sorted().filter(p -> Files.isDirectory(p) || p.toString().endsWith(".zip")).forEach(p -> packs.put("file/" + p.getFileName(), p));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        enabled.removeIf(id -> !packs.containsKey(id));
    }

    public boolean method_29207(String id) { return packs.containsKey(id); }

    public Collection<String> method_29206() { return Collections.unmodifiableCollection(packs.keySet()); }

    public Collection<String> method_29210() { return Collections.unmodifiableList(enabled); }

    public boolean method_49427(String id) {
        if (!packs.containsKey(id) || enabled.contains(id)) return false;
        enabled.add(id);
        return true;
    }

    /** Host hook: a resource manager over the enabled packs, the last enabled on top. */
    public class_3300 hostResources() {
        List<Path> roots = new ArrayList<>();
        for (String id : enabled) {
            Path pack = packs.get(id);
            if (pack == null) continue;
            try {
                roots.add(0, Files.isDirectory(pack) ? pack : FileSystems.newFileSystem(pack).getPath("/"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new class_3300(roots);
    }
}
