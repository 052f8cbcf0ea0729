// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** ResourceManager: looks an id up as assets/<ns>/<path> in the enabled packs (first root wins), then on the class path. */
public class class_3300 {
    private final List<Path> roots;

    public class_3300(List<Path> roots) { this.roots = List.copyOf(roots); }

    public class_3298 getResourceOrThrow(class_2960 id) throws FileNotFoundException {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        for (Path root : roots) {
            Path file = root.resolve(path);
            if (Files.isRegularFile(file)) return new class_3298(() -> Files.newInputStream(file));
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = (loader != null ? loader : class_3300.class.getClassLoader()).getResource(path);
        if (url == null) throw new FileNotFoundException(id.toString());
        return new class_3298(url::openStream);
    }
}
