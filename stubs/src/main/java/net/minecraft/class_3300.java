// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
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
        URL url = loader().getResource(path);
        if (url == null) throw new FileNotFoundException(id.toString());
        return new class_3298(url::openStream);
    }

    /** Every resource at an id, the lowest first: the class path's, then the enabled packs' from the bottom up. */
    public List<class_3298> hostAll(class_2960 id) throws IOException {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        List<class_3298> all = new ArrayList<>();
        for (URL url : Collections.list(loader().getResources(path))) all.add(new class_3298(url::openStream));
        for (Path root : roots.reversed()) {
            Path file = root.resolve(path);
            if (Files.isRegularFile(file)) all.add(new class_3298(() -> Files.newInputStream(file)));
        }
        return all;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : class_3300.class.getClassLoader();
    }
}
