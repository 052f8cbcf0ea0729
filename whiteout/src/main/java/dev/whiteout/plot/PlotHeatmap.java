/*
 * Counts, per dimension, how often sampled players stood in or crossed each 2×2-block grid cell
 * inside enabled plots. It keeps these counts in a JSON file in the server directory that
 * method_27050 resolves. One instance per server lives in INSTANCES, and tick drives sampling. The
 * per-player last cell lets consecutive samples fill in the cells between them. view and
 * distanceReport read the same counts to build a plot's heat grid and a route length over recorded
 * cells. Recording is always saved and loaded as off, so after a reload it stays off until
 * setRecording(true).
 */
package dev.whiteout.plot;

import dev.whiteout.Store;
import dev.whiteout.Whiteout;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class PlotHeatmap {
    /**
     * Cell edge in blocks; coordinates map to cells with floorDiv, so x=-1 falls in cell -1 and
     * x=1 in cell 0.
     */
    public static final int GRID = 2;
    private static final int SAMPLE_TICKS = 5;
    /**
     * Weak keys mean an entry here does not keep a server reachable; clear removes one explicitly
     * after saving it.
     */
    private static final Map<MinecraftServer, PlotHeatmap> INSTANCES = new WeakHashMap<>();

    private final MinecraftServer server;
    private final Path file;
    /**
     * Dimension id, then packed cell key, then sample count; counts stop at 1,000,000 in add.
     */
    private final Map<String, Map<Long, Integer>> counts = new HashMap<>();
    /**
     * Cleared whenever recording is toggled or reset, so a new recording never draws a line from a
     * stale position.
     */
    private final Map<UUID, Last> last = new HashMap<>();
    private boolean recording = false;
    private int ticks = 0;
    private int samplesSinceSave = 0;

    private PlotHeatmap(MinecraftServer server) {
        this.server = server;
        this.file = server.method_27050(class_5218.field_24188).resolve("whiteout-heatmap.json");
        load();
    }

    /**
     * The first call per server builds the instance, whose constructor loads any saved counts.
     */
    public static PlotHeatmap get(MinecraftServer s) { return INSTANCES.computeIfAbsent(s, PlotHeatmap::new); }

    public static void clear(MinecraftServer s) {
        PlotHeatmap h = INSTANCES.remove(s);
        if (h != null) h.saveQuiet();
    }

    public static void tick(MinecraftServer server) { get(server).tick0(); }
    public boolean recording() { return recording; }

    public void setRecording(boolean value) {
        recording = value;
        last.clear();
        saveQuiet();
    }

    public void reset() {
        counts.clear();
        last.clear();
        saveQuiet();
    }

    public int totalSamples() { return counts.values().stream().flatMap(m -> m.values().stream()).mapToInt(Integer::intValue).sum(); }

    private void tick0() {
        // ticks only advances while recording, because the check short-circuits, so a sample is
        // taken on every fifth recording tick.
        if (!recording || ++ticks % SAMPLE_TICKS != 0) return;
        Set<UUID> online = new HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            online.add(p.method_5667());
            if (p.method_7325()) continue;
            String dim = p.method_51469().method_27983().method_29177().toString();
            // Forgetting the cell on exit makes re-entry count as one cell instead of a line
            // across ground outside the plots.
            if (!insideAnyPlot(p, dim)) { last.remove(p.method_5667()); continue; }
            int gx = Math.floorDiv(p.method_31477(), GRID), gz = Math.floorDiv(p.method_31479(), GRID);
            Last prev = last.put(p.method_5667(), new Last(dim, gx, gz));
            // A first sample, or one after a dimension change, counts only the current cell.
            if (prev == null || !prev.dimension.equals(dim)) add(dim, gx, gz);
            else if (prev.gx != gx || prev.gz != gz) {
                // Short moves fill the cells in between; long jumps only mark the destination
                if (Math.abs(prev.gx - gx) > 16 || Math.abs(prev.gz - gz) > 16) add(dim, gx, gz);
                else raster(dim, prev.gx, prev.gz, gx, gz);
            }
        }
        // Drops entries for players who went offline, so the map does not grow with departed
        // players.
        last.keySet().retainAll(online);
        // 120 samples × 5 ticks = a save every 600 recorded ticks, whether or not anything changed.
        if (++samplesSinceSave >= 120) { samplesSinceSave = 0; saveQuiet(); }
    }

    private boolean insideAnyPlot(class_3222 player, String dimension) {
        int x = player.method_31477(), y = player.method_31478(), z = player.method_31479();
        // Bounds are inclusive on all three axes, but the recorded cell keeps only x and z.
        for (Plot plot : Store.get(server).data.plots)
            if (plot.enabled && plot.dimension.equals(dimension)
                    && x >= plot.minX() && x <= plot.maxX() && y >= plot.minY() && y <= plot.maxY()
                    && z >= plot.minZ() && z <= plot.maxZ()) return true;
        return false;
    }

    // Bresenham line between two grid cells, counting every cell on the way but the first, which
    // the previous sample already counted
    private void raster(String dim, int x0, int z0, int x1, int z1) {
        // Example from (0,0) to (3,1): dx=3, dz=1, err=2; the steps add (1,0), then (2,1) with
        // both axes moving in one step, then (3,1), and the loop ends.
        int dx = Math.abs(x1 - x0), dz = Math.abs(z1 - z0), sx = x0 < x1 ? 1 : -1, sz = z0 < z1 ? 1 : -1;
        int err = dx - dz;
        while (x0 != x1 || z0 != z1) {
            int e2 = err * 2;
            if (e2 > -dz) { err -= dz; x0 += sx; }
            if (e2 < dx) { err += dx; z0 += sz; }
            add(dim, x0, z0);
        }
    }

    private void add(String dim, int gx, int gz) {
        Map<Long, Integer> m = counts.computeIfAbsent(dim, k -> new HashMap<>());
        long key = pack(gx, gz);
        // Repeated hits saturate at 1,000,000 rather than growing without bound.
        m.put(key, Math.min(1_000_000, m.getOrDefault(key, 0) + 1));
    }

    public HeatmapView view(Plot plot) {
        HeatmapView v = new HeatmapView();
        v.plotId = plot.id; v.minX = plot.minX(); v.minZ = plot.minZ(); v.sizeX = plot.sizeX(); v.sizeZ = plot.sizeZ();
        v.grid = GRID; v.recording = recording;
        // An unrecorded dimension gives an empty grid with maxCount and totalSamples left at their
        // defaults.
        Map<Long, Integer> m = counts.getOrDefault(plot.dimension, Map.of());
        // Cells have no height and may straddle the plot edge, so the view can include samples
        // from other plots that overlap these columns or share an edge cell.
        int minGX = Math.floorDiv(plot.minX(), GRID), maxGX = Math.floorDiv(plot.maxX(), GRID);
        int minGZ = Math.floorDiv(plot.minZ(), GRID), maxGZ = Math.floorDiv(plot.maxZ(), GRID);
        // Example: minX=-3 and maxX=4 give cells -2 to 2, so gridWidth is 5.
        v.gridWidth = maxGX - minGX + 1; v.gridHeight = maxGZ - minGZ + 1;
        for (var e : m.entrySet()) {
            int gx = unpackX(e.getKey()), gz = unpackZ(e.getKey());
            if (gx < minGX || gx > maxGX || gz < minGZ || gz > maxGZ) continue;
            int c = e.getValue(); v.maxCount = Math.max(v.maxCount, c); v.totalSamples += c;
            v.cells.add(new HeatmapView.Cell(gx - minGX, gz - minGZ, c));
        }
        return v;
    }

    public String distanceReport(Plot plot, class_2338 a, class_2338 b) {
        double dx = b.method_10263() - a.method_10263(), dy = b.method_10264() - a.method_10264(), dz = b.method_10260() - a.method_10260();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double direct = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double route = routeDistance(plot, a, b);
        // A NaN route means there is no usable recorded path, and only the straight-line figures
        // are reported.
        if (!Double.isFinite(route)) return String.format(Locale.ROOT, "POI: %.1f бл. по прямой (горизонталь %.1f) · Heatmap-маршрута между точками пока нет", direct, horizontal);
        return String.format(Locale.ROOT, "POI: %.1f бл. по прямой (горизонталь %.1f) · ~%.1f бл. по записанному маршруту", direct, horizontal, route);
    }

    // Shortest path (Dijkstra, 8 neighbours) over recorded cells inside the plot, in blocks
    private double routeDistance(Plot plot, class_2338 a, class_2338 b) {
        Map<Long, Integer> source = counts.get(plot.dimension);
        // NaN is the "no route" result that distanceReport tests with isFinite.
        if (source == null || source.isEmpty()) return Double.NaN;
        int minGX = Math.floorDiv(plot.minX(), GRID), maxGX = Math.floorDiv(plot.maxX(), GRID);
        int minGZ = Math.floorDiv(plot.minZ(), GRID), maxGZ = Math.floorDiv(plot.maxZ(), GRID);
        Set<Long> allowed = new HashSet<>();
        for (long key : source.keySet()) {
            int x = unpackX(key), z = unpackZ(key);
            if (x >= minGX && x <= maxGX && z >= minGZ && z <= maxGZ) allowed.add(key);
        }
        if (allowed.isEmpty()) return Double.NaN;
        // Each endpoint snaps to the nearest recorded cell, so points off the recorded trail still
        // get a route if one is close enough.
        long start = nearest(allowed, Math.floorDiv(a.method_10263(), GRID), Math.floorDiv(a.method_10260(), GRID));
        long goal = nearest(allowed, Math.floorDiv(b.method_10263(), GRID), Math.floorDiv(b.method_10260(), GRID));
        if (start == Long.MIN_VALUE || goal == Long.MIN_VALUE) return Double.NaN;
        PriorityQueue<RouteNode> q = new PriorityQueue<>(Comparator.comparingDouble(RouteNode::d));
        Map<Long, Double> dist = new HashMap<>();
        dist.put(start, 0d); q.add(new RouteNode(start, 0d));
        int[] ds = {-1, 0, 1};
        while (!q.isEmpty()) {
            RouteNode n = q.poll();
            // Skips stale queue entries whose cell has since received a shorter distance.
            if (n.d() != dist.getOrDefault(n.key(), Double.POSITIVE_INFINITY)) continue;
            // Costs are in cells, so multiplying by GRID gives blocks; a diagonal step costs √2
            // cells, about 2.83 blocks.
            if (n.key() == goal) return n.d() * GRID;
            int x = unpackX(n.key()), z = unpackZ(n.key());
            for (int ox : ds) for (int oz : ds) {
                if (ox == 0 && oz == 0) continue;
                long k = pack(x + ox, z + oz);
                // Only recorded cells inside the plot are walkable, so gaps in the heatmap split
                // the route.
                if (!allowed.contains(k)) continue;
                double nd = n.d() + (ox != 0 && oz != 0 ? Math.sqrt(2) : 1);
                if (nd < dist.getOrDefault(k, Double.POSITIVE_INFINITY)) { dist.put(k, nd); q.add(new RouteNode(k, nd)); }
            }
        }
        return Double.NaN;
    }

    // Closest recorded cell within 6 cells, or Long.MIN_VALUE if none
    private static long nearest(Set<Long> keys, int gx, int gz) {
        long best = Long.MIN_VALUE, bestD = Long.MAX_VALUE;
        for (long k : keys) {
            long dx = unpackX(k) - gx, dz = unpackZ(k) - gz, d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = k; }
        }
        // 36 is 6 cells squared; among equally close cells, the first in set iteration order wins.
        return bestD <= 36 ? best : Long.MIN_VALUE;
    }

    private void load() {
        try {
            if (!Files.exists(file)) return;
            Saved s = Store.GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Saved.class);
            if (s == null) return;
            // Whatever the file says, recording starts off.
            recording = false;
            if (s.cells == null) return;
            // A duplicate dimension and cell pair in the file overwrites the earlier count.
            for (SavedCell c : s.cells) counts.computeIfAbsent(c.dimension, k -> new HashMap<>()).put(pack(c.gx, c.gz), c.count);
        } catch (Exception e) { Whiteout.LOG.warn("Heatmap load failed", e); }
    }

    private void saveQuiet() {
        try {
            Saved s = new Saved(); s.recording = false;
            for (var d : counts.entrySet()) for (var e : d.getValue().entrySet()) {
                SavedCell c = new SavedCell(); c.dimension = d.getKey(); c.gx = unpackX(e.getKey()); c.gz = unpackZ(e.getKey()); c.count = e.getValue(); s.cells.add(c);
            }
            // Overwrites the file in place with the full current counts.
            Files.writeString(file, Store.GSON.toJson(s), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) { Whiteout.LOG.warn("Heatmap save failed", e); }
    }

    private record Last(String dimension, int gx, int gz) {}
    // Grid x in the high 32 bits, grid z in the low 32 bits
    private static long pack(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }
    /**
     * The arithmetic shift keeps x's sign.
     */
    private static int unpackX(long k) { return (int) (k >> 32); }
    private static int unpackZ(long k) { return (int) k; }
    private static final class Saved { boolean recording = false; List<SavedCell> cells = new ArrayList<>(); }
    private static final class SavedCell { String dimension = ""; int gx, gz, count; }
}
