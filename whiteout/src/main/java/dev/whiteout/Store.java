/*
 * Holds the mod's per-world data in one JSON file, with one Store per server in a weak map. The
 * constructor loads and checks the file. On any failure it records error, falls back to empty
 * defaults and logs, and save then refuses to write, so the file is never overwritten by those
 * defaults. save validates again and writes through a temporary file, first copying the old file
 * to .bak. snapshot and networkSnapshot return JSON round-trip copies instead of the live data.
 */
package dev.whiteout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.whiteout.plot.Plot;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.LoggerFactory;

public final class Store {
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final Map<MinecraftServer, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Gson fills these fields directly; a field absent from the file comes back null, which the
     * constructor either rejects or replaces with a default.
     */
    public static class Data {
        public int version = 1; public boolean staminaEnabled = true;
        public boolean creativeSurvivalTest = false;
        public List<Zone> zones = new ArrayList<>();
        public Set<String> accessories = new HashSet<>(); public Set<String> goggles = new HashSet<>();
        public Set<String> completedEvents = new HashSet<>(); public Map<String, Integer> charge = new HashMap<>();
        public Map<String, StoryRules.Value> storyVariables = new TreeMap<>();
        public long storyResetEpoch = 0L;
        public Map<String, ObjectiveRules.Objective> objectives = new TreeMap<>();
        public String activeObjective = "";
        public Map<String, CheckpointRules.Checkpoint> checkpoints = new TreeMap<>();
        public long objectiveEventSerial = 0L;
        public String objectiveEventType = "";
        public String objectiveEventId = "";
        public String objectiveEventText = "";
        public Set<String> infiniteBattery = new HashSet<>();
        public List<Plot> plots = new ArrayList<>();
    }
    public Data data = new Data();
    private final Path path;
    public String error;
    private Store(MinecraftServer s) { this(s.method_27050(class_5218.field_24188).resolve("whiteout-zones.json")); }
    Store(Path path){this.path = path;
        if(Files.exists(path)) try {
            data = GSON.fromJson(Files.readString(path), Data.class);
            // A null in any of these rejects the file, while the fields handled below only get
            // defaults.
            if(data == null || data.version != 1 || data.zones == null || data.accessories == null
                    || data.goggles == null || data.completedEvents == null || data.charge == null
                    || data.infiniteBattery == null)
                throw new IOException("Неизвестный формат или null в данных мира");
            if(data.storyVariables == null) data.storyVariables = new TreeMap<>();
            if(data.objectives == null) data.objectives = new TreeMap<>();
            if(data.plots == null) data.plots = new ArrayList<>();
            if(data.activeObjective == null) data.activeObjective = "";
            if(data.checkpoints == null) data.checkpoints = new TreeMap<>();
            if(data.objectiveEventType == null) data.objectiveEventType = "";
            if(data.objectiveEventId == null) data.objectiveEventId = "";
            if(data.objectiveEventText == null) data.objectiveEventText = "";
            // Runs after the defaults, so its null checks catch only fields that got none.
            validateData();
        } catch(Exception e) {
            error = "Не удалось загрузить whiteout-zones.json: " + e.getMessage();
            data = new Data();
            LoggerFactory.getLogger("whiteout").error(error, e);
        }
    }
    /**
     * Shared by load and save. Rule errors from StoryRules, ObjectiveRules and CheckpointRules are
     * rethrown as IOException, so both callers handle one type. Zones are capped at 256 and plots
     * at 64. Ids must be unique within each list; a zone and a plot may share one, since ids is
     * cleared between the loops.
     */
    private void validateData() throws IOException {
        if(data == null || data.version != 1 || data.zones == null || data.accessories == null
                || data.goggles == null || data.completedEvents == null || data.charge == null
                || data.infiniteBattery == null || data.storyVariables == null
                || data.objectives == null || data.plots == null || data.activeObjective == null
                || data.checkpoints == null)
            throw new IOException("Некорректные данные Whiteout");
        if(data.zones.size() > 256) throw new IOException("Слишком много зон");
        if(data.plots.size() > 64) throw new IOException("Слишком много плотов");
        try {
            StoryRules.validateVariables(data.storyVariables);
            ObjectiveRules.validate(data.objectives, data.activeObjective);
            CheckpointRules.validateAll(data.checkpoints);
        } catch(IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }

        Set<String> ids = new HashSet<>();
        for(Zone z : data.zones) {
            if(z == null) throw new IOException("Пустая зона");
            try { z.validate(); } catch(IllegalArgumentException e) {
                throw new IOException("Зона " + z.id + ": " + e.getMessage(), e);
            }
            if(!ids.add(z.id)) throw new IOException("Повтор ID зоны: " + z.id);
        }
        ids.clear();
        for(Plot plot : data.plots) {
            if(plot == null) throw new IOException("Пустой плот");
            try { plot.validate(); } catch(IllegalArgumentException e) {
                throw new IOException("Плот " + plot.id + ": " + e.getMessage(), e);
            }
            if(!ids.add(plot.id)) throw new IOException("Повтор ID плота: " + plot.id);
        }
    }
    /**
     * computeIfAbsent on the synchronized map, so concurrent callers for one server get the same
     * Store.
     */
    public static Store get(MinecraftServer s){ return STORES.computeIfAbsent(s, Store::new); }
    /**
     * Serializes data and parses it back, giving a separate object graph callers may change
     * without touching data.
     */
    public Data snapshot(){ return GSON.fromJson(GSON.toJson(data), Data.class); }
    /** Heavy save payloads stay in the world file and are never stored in the sync/render snapshot. */
    public Data networkSnapshot() {
        Data copy = snapshot();
        Map<String, CheckpointRules.Checkpoint> lightweight = new TreeMap<>();
        copy.checkpoints.forEach((id, checkpoint) -> lightweight.put(id, checkpoint.metadataCopy()));
        copy.checkpoints = lightweight;
        return copy;
    }
    /**
     * Refuses to write after a failed load, and validation runs before any file is touched.
     */
    public void save() throws IOException{ if(error != null) throw new IOException(error); validateData(); Path tmp=path.resolveSibling(path.getFileName()+".tmp");
        // The current file is copied to .bak before being replaced, so one previous version
        // survives.
        Files.writeString(tmp,GSON.toJson(data),StandardCharsets.UTF_8); if(Files.exists(path)) Files.copy(path,path.resolveSibling(path.getFileName()+".bak"),StandardCopyOption.REPLACE_EXISTING);
        // Falls back to a plain replacing move where the file system cannot move atomically.
        try{Files.move(tmp,path,StandardCopyOption.ATOMIC_MOVE,StandardCopyOption.REPLACE_EXISTING);}catch(AtomicMoveNotSupportedException e){Files.move(tmp,path,StandardCopyOption.REPLACE_EXISTING);}}
}
