/*
 * Counts how often players stand in each 2×2-block cell inside enabled plots, kept separately per
 * dimension, and turns those counts into per-plot heatmap views and walking-route distances. The
 * server loop calls tick, and while recording is on, every fifth call samples each online player.
 * Each player's previous cell is kept in `last`, and the counts are filled through add or raster.
 * There is one instance per server, held in a weak map. It loads its counts from
 * whiteout-heatmap.json when first created, and writes them back periodically, on setRecording, on
 * reset, and on clear.
 */
package dev.whiteout.plot;

import dev.whiteout.Store;
import dev.whiteout.Whiteout;
import dev.whiteout.WhiteoutSafeFiles;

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
     * Edge length of a cell in blocks; Math.floorDiv maps block x 5 to cell 2 and block -1 to cell
     * -1, so negative coordinates do not merge into cell 0.
     */
    public static final int GRID = 2;
    private static final int SAMPLE_TICKS = 5;
    /**
     * Weak keys let a discarded server be collected, and clear also removes the entry explicitly
     * after saving.
     */
    private static final Map<MinecraftServer, PlotHeatmap> INSTANCES = new WeakHashMap<>();

    private final MinecraftServer server;
    private final Path file;
    /**
     * Dimension id, then packed cell key from pack, then sample count.
     */
    private final Map<String, Map<Long, Integer>> counts = new HashMap<>();
    /**
     * Previous sampled cell per player id, used to fill the cells passed between samples.
     */
    private final Map<UUID, Last> last = new HashMap<>();
    private boolean recording = false;
    private int ticks = 0;
    /**
     * dirtyTicks counts samples taken since the last save; it does not count raw ticks.
     */
    private int dirtyTicks = 0;

    private PlotHeatmap(MinecraftServer server) {
        this.server = server;
        this.file = server.method_27050(class_5218.field_24188).resolve("whiteout-heatmap.json");
        load();
    }

    /**
     * The first access constructs the instance, which also loads the file.
     */
    public static PlotHeatmap get(MinecraftServer s) { return INSTANCES.computeIfAbsent(s, PlotHeatmap::new); }
    /**
     * Saves before dropping the instance, so a later get reloads the same counts.
     */
    public static void clear(MinecraftServer s) { PlotHeatmap h = INSTANCES.remove(s); if (h != null) h.saveQuiet(); }
    public static void tick(MinecraftServer server) { get(server).tick0(); }
    public boolean recording() { return recording; }

    public void setRecording(boolean value) {
        recording = value;
        // Clearing `last` means the first sample after a toggle counts a single cell instead of
        // drawing a line from a position recorded before the pause.
        last.clear();
        saveQuiet();
    }

    public void reset() {
        counts.clear();
        last.clear();
        saveQuiet();
    }

    public int totalSamples() {
        int n = 0; for (Map<Long, Integer> m : counts.values()) for (int c : m.values()) n += c; return n;
    }

    private void tick0() {
        if (!recording) return;
        // With SAMPLE_TICKS 5, samples happen on calls 5, 10, 15 and so on.
        if (++ticks % SAMPLE_TICKS != 0) return;
        Set<UUID> online = new HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            online.add(p.method_5667());
            // Skipped players are still added to online, so their `last` entry survives.
            if (p.method_7325()) continue;
            String dim = p.method_51469().method_27983().method_29177().toString();
            // Outside every plot the previous cell is dropped, so re-entering a plot counts only
            // the entry cell.
            if (!insideAnyPlot(p, dim)) { last.remove(p.method_5667()); continue; }
            int gx = Math.floorDiv(p.method_31477(), GRID), gz = Math.floorDiv(p.method_31479(), GRID);
            Last prev = last.put(p.method_5667(), new Last(dim, gx, gz));
            // A first sample or a change of dimension counts only the current cell.
            if (prev == null || !prev.dimension.equals(dim)) add(dim, gx, gz);
            else if (prev.gx != gx || prev.gz != gz) {
                // short moves fill the cells in between, long jumps (teleports) only count the target
                if (Math.abs(prev.gx - gx) > 16 || Math.abs(prev.gz - gz) > 16) add(dim, gx, gz);
                else raster(dim, prev.gx, prev.gz, gx, gz);
            }
        }
        // Removes `last` entries for players who are no longer online.
        last.keySet().retainAll(online);
        // 120 samples × 5 ticks gives a save roughly every 600 ticks while recording.
        if (++dirtyTicks >= 20 * 6) { dirtyTicks = 0; saveQuiet(); }
    }

    /**
     * Bounds are inclusive on x, y and z, disabled plots are ignored, and the first matching plot
     * ends the search.
     */
    private boolean insideAnyPlot(class_3222 player, String dimension) {
        int x = player.method_31477(), y = player.method_31478(), z = player.method_31479();
        for (Plot plot : Store.get(server).data.plots) {
            if (plot.enabled && plot.dimension.equals(dimension)
                    && x >= plot.minX() && x <= plot.maxX() && y >= plot.minY() && y <= plot.maxY()
                    && z >= plot.minZ() && z <= plot.maxZ()) return true;
        }
        return false;
    }

    // Bresenham line between two grid cells, counting every cell on the way
    private void raster(String dim, int x0, int z0, int x1, int z1) {
        // Example from (0,0) to (3,1): dx=3, dz=1, err=2, so the cells (0,0), (1,0), (2,1) and
        // (3,1) are added. The start cell, already counted at the previous sample, is counted
        // again.
        int dx = Math.abs(x1-x0), dz = Math.abs(z1-z0), sx = x0<x1?1:-1, sz = z0<z1?1:-1, err = dx-dz;
        while (true) { add(dim, x0, z0); if (x0==x1 && z0==z1) break; int e2=err*2; if (e2>-dz){err-=dz;x0+=sx;} if(e2<dx){err+=dx;z0+=sz;} }
    }

    private void add(String dim, int gx, int gz) {
        Map<Long, Integer> m = counts.computeIfAbsent(dim, k -> new HashMap<>());
        // Each cell is capped at 1,000,000 samples.
        long k = pack(gx, gz); m.put(k, Math.min(1_000_000, m.getOrDefault(k, 0) + 1));
    }

    public HeatmapView view(Plot plot) {
        HeatmapView v = new HeatmapView();
        v.plotId = plot.id; v.minX = plot.minX(); v.minZ = plot.minZ(); v.sizeX = plot.sizeX(); v.sizeZ = plot.sizeZ(); v.grid = GRID; v.recording = recording;
        // A dimension with no data yields an empty view with maxCount 0.
        Map<Long, Integer> m = counts.getOrDefault(plot.dimension, Map.of());
        int minGX=Math.floorDiv(plot.minX(),GRID), maxGX=Math.floorDiv(plot.maxX(),GRID), minGZ=Math.floorDiv(plot.minZ(),GRID), maxGZ=Math.floorDiv(plot.maxZ(),GRID);
        // Partial edge cells are included; for example, minX -3 and maxX 4 give cells -2 to 2, so
        // the width is 5.
        v.gridWidth = maxGX-minGX+1; v.gridHeight = maxGZ-minGZ+1;
        for (Map.Entry<Long,Integer> e : m.entrySet()) {
            int gx=unpackX(e.getKey()), gz=unpackZ(e.getKey()); if(gx<minGX||gx>maxGX||gz<minGZ||gz>maxGZ) continue;
            // Cell coordinates are made relative to the plot's minimum cell, so cell -2 in the
            // example above becomes 0.
            int c=e.getValue(); v.maxCount=Math.max(v.maxCount,c); v.totalSamples+=c; v.cells.add(new HeatmapView.Cell(gx-minGX, gz-minGZ, c));
        }
        return v;
    }

    public String distanceReport(Plot plot, class_2338 a, class_2338 b) {
        double dx=b.method_10263()-a.method_10263(), dy=b.method_10264()-a.method_10264(), dz=b.method_10260()-a.method_10260();
        // The y difference affects only the direct distance.
        double horizontal=Math.sqrt(dx*dx+dz*dz), direct=Math.sqrt(dx*dx+dy*dy+dz*dz);
        double route=routeDistance(plot,a,b);
        // NaN from routeDistance fails isFinite and selects the second message.
        if(Double.isFinite(route)) return String.format(Locale.ROOT, "POI: %.1f бл. по прямой (горизонталь %.1f) · ~%.1f бл. по записанному маршруту", direct, horizontal, route);
        return String.format(Locale.ROOT, "POI: %.1f бл. по прямой (горизонталь %.1f) · Heatmap-маршрута между точками пока нет", direct, horizontal);
    }

    // shortest path (Dijkstra) over recorded cells inside the plot, NaN if there is none
    private double routeDistance(Plot plot, class_2338 a, class_2338 b) {
        record Node(long key, double d) {}
        Map<Long,Integer> source=counts.get(plot.dimension); if(source==null||source.isEmpty()) return Double.NaN;
        int minGX=Math.floorDiv(plot.minX(),GRID), maxGX=Math.floorDiv(plot.maxX(),GRID), minGZ=Math.floorDiv(plot.minZ(),GRID), maxGZ=Math.floorDiv(plot.maxZ(),GRID);
        // Only recorded cells within the plot's cell bounds form the graph, so a route never
        // leaves the plot.
        Set<Long> allowed=new HashSet<>(); for(long k:source.keySet()){ int x=unpackX(k),z=unpackZ(k); if(x>=minGX&&x<=maxGX&&z>=minGZ&&z<=maxGZ) allowed.add(k); }
        if(allowed.isEmpty()) return Double.NaN;
        // Each endpoint snaps to the closest recorded cell within 6 cells, because nearest
        // compares the squared distance against 36.
        long start=nearest(allowed,Math.floorDiv(a.method_10263(),GRID),Math.floorDiv(a.method_10260(),GRID)), goal=nearest(allowed,Math.floorDiv(b.method_10263(),GRID),Math.floorDiv(b.method_10260(),GRID));
        if(start==Long.MIN_VALUE||goal==Long.MIN_VALUE) return Double.NaN;
        // Improved distances are pushed as new nodes; older, larger entries for the same key are
        // skipped when polled, because their d no longer matches dist.
        PriorityQueue<Node> q=new PriorityQueue<>(Comparator.comparingDouble(Node::d)); Map<Long,Double> dist=new HashMap<>(); dist.put(start,0.0); q.add(new Node(start,0));
        int[] ds={-1,0,1};
        while(!q.isEmpty()){ Node n=q.poll(); if(n.d!=dist.getOrDefault(n.key,Double.POSITIVE_INFINITY)) continue; if(n.key==goal) return n.d; int x=unpackX(n.key),z=unpackZ(n.key);
            // Eight-neighbour steps cost 2 blocks when orthogonal and 2√2 ≈ 2.83 blocks when
            // diagonal, so the result is measured in blocks.
            for(int ox:ds) for(int oz:ds){ if(ox==0&&oz==0) continue; long k=pack(x+ox,z+oz); if(!allowed.contains(k)) continue; double nd=n.d+GRID*((ox!=0&&oz!=0)?Math.sqrt(2):1); if(nd<dist.getOrDefault(k,Double.POSITIVE_INFINITY)){dist.put(k,nd); q.add(new Node(k,nd));}}
        }
        // The queue emptied without reaching goal, so the two cells are not connected through
        // recorded cells.
        return Double.NaN;
    }

    // closest recorded cell, or Long.MIN_VALUE if none lies within 6 cells
    private static long nearest(Set<Long> keys, int gx, int gz) { long best=Long.MIN_VALUE, bestD=Long.MAX_VALUE; for(long k:keys){ long dx=unpackX(k)-gx, dz=unpackZ(k)-gz, d=dx*dx+dz*dz; if(d<bestD){bestD=d;best=k;}} return bestD<=36?best:Long.MIN_VALUE; }

    private void load() {
        try {
            if (!Files.exists(file)) return;
            // Gson returns null for empty content, which leaves counts empty.
            Saved s = Store.GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Saved.class); if(s==null) return;
            // Recording always starts off, whatever the file holds; a repeated dimension and cell
            // pair keeps the last count read.
            recording = false; if(s.cells!=null) for(SavedCell c:s.cells) counts.computeIfAbsent(c.dimension,k->new HashMap<>()).put(pack(c.gx,c.gz),c.count);
        } catch(Exception e) { Whiteout.LOG.warn("Heatmap load failed", e); }
    }

    private void saveQuiet() {
        // Builds a full snapshot of every cell and truncates the file; an IOException is logged
        // rather than thrown, so callers in tick and the setters continue.
        try { Saved s=new Saved(); s.recording=false; for(var d:counts.entrySet()) for(var e:d.getValue().entrySet()){ SavedCell c=new SavedCell(); c.dimension=d.getKey(); c.gx=unpackX(e.getKey()); c.gz=unpackZ(e.getKey()); c.count=e.getValue(); s.cells.add(c);} WhiteoutSafeFiles.writeHeatmap(file, Store.GSON.toJson(s), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);} catch(IOException e){ Whiteout.LOG.warn("Heatmap save failed", e);}    }
    // grid x in the high 32 bits, grid z in the low 32 bits
    private static long pack(int x,int z){return ((long)x<<32)^(z&0xffffffffL);} private static int unpackX(long k){return (int)(k>>32);} private static int unpackZ(long k){return (int)k;}
    /**
     * Previous cell of one player, compared per sample to choose between add and raster.
     */
    private record Last(String dimension,int gx,int gz){}
    /**
     * JSON shape of the file; recording is always written as false.
     */
    private static final class Saved { boolean recording=false; List<SavedCell> cells=new ArrayList<>(); }
    private static final class SavedCell { String dimension=""; int gx,gz,count; }
}
