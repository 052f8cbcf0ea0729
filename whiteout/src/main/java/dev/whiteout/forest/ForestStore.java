/*
 * Loads, validates and saves the Forest Loop settings JSON, and keeps one store per server in a
 * weak map. Data is only ever replaced by an object that has passed validate, whether it comes
 * from reload or from save. A failed reload records a prefixed error instead of throwing. While
 * that error is set, save refuses to write, so a broken file stays on disk until a reload
 * succeeds.
 */
package dev.whiteout.forest;

import dev.whiteout.JsonFiles;
import dev.whiteout.Store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.LoggerFactory;

/** Единый JSON-гейт: маршруты и параметры preload проверяются полностью перед применением. */
public final class ForestStore {
    public static final Map<MinecraftServer, ForestStore> STORES = new WeakHashMap<>();

    public static final class Data {
        public int version = 1;
        public boolean enabled = true;
        public boolean preloadEnabled = true;
        public int preloadDistance = 80;
        public List<ForestRoute> routes = new ArrayList<>();

        public void validate() {
            // Accepted values are version exactly 1, a non-null list of at most 128 routes, and
            // preloadDistance from 48 to 160 inclusive, so 48 passes and 47 throws.
            if (version != 1 || routes == null || routes.size() > 128)
                throw new IllegalArgumentException("Forest Loop: неверный формат / больше 128 переходов");
            if (preloadDistance < 48 || preloadDistance > 160)
                throw new IllegalArgumentException("Forest Loop: preload должен быть 48–160 блоков");
            Set<String> ids = new HashSet<>();
            for (var r : routes) {
                if (r == null) throw new IllegalArgumentException("Пустой переход");
                // Each route validates itself before its id is checked for duplicates, so a route
                // that is both invalid and duplicated reports its own error first.
                r.validate();
                if (!ids.add(r.id)) throw new IllegalArgumentException("Повтор ID перехода");
            }
        }

        public Data copy() { return Store.GSON.fromJson(Store.GSON.toJson(this), Data.class); }
    }

    public Data data = new Data();
    public String error;
    private final Path path;

    public ForestStore(Path path) { this.path = path; reload(); }

    public static ForestStore get(MinecraftServer server) {
        return STORES.computeIfAbsent(server, s -> new ForestStore(s.method_27050(class_5218.field_24188)
                .resolve("whiteout-forest-loop.json")));
    }

    public boolean reload() {
        try {
            // A missing file yields default Data, which passes validate because 80 lies within
            // 48–160.
            var parsed = Files.exists(path) ? Store.GSON.fromJson(Files.readString(path), Data.class) : new Data();
            // Gson's fromJson returns null for empty input, so an empty file is turned into an
            // error here.
            if (parsed == null) throw new IllegalArgumentException("Пустой файл");
            parsed.validate();
            data = parsed;
            error = null;
            return true;
        } catch (Exception e) {
            // The prefix is added only when it is absent. A null message becomes "Forest Loop:
            // null".
            error = String.valueOf(e.getMessage()).startsWith("Forest Loop: ") ? e.getMessage() : "Forest Loop: " + e.getMessage();
            LoggerFactory.getLogger("whiteout").warn(error);
            return false;
        }
    }

    /** Копия валидируется, пишется и только затем публикуется для runtime. */
    public void save(Data next) throws IOException {
        if (error != null) throw new IOException(error);
        // The copy cuts off later edits to next from runtime. It is validated and written before
        // it is published, so a failed write leaves data unchanged.
        var copy = next.copy();
        copy.validate();
        JsonFiles.write(path, Store.GSON.toJson(copy));
        data = copy;
    }
}
