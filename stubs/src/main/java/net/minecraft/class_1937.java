// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import de.markusbordihn.easynpc.entity.Humanoid;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

/**
 * A world kept in memory: chunks of block states, block entities and entities. A client world made
 * with {@link #class_1937(class_1937)} reads and writes the same storage as the server world.
 */
public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final int BOTTOM = -64, SECTIONS = 24;

    /** What a server world and its client view share. */
    protected static final class Storage {
        final Map<Long, class_2826[]> sections = new HashMap<>();
        final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
        final Map<UUID, class_1297> entities = new LinkedHashMap<>();
        long time, timeOfDay = 1000;
        boolean raining;
    }

    protected final Storage hostStorage;
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final class_5321<class_1937> key;
    private final MinecraftServer server;
    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_2784 border = new class_2784();
    private int depth;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) { this.server = server; this.key = key; hostStorage = new Storage(); field_9236 = false; }
    /** A client view of {@code shared}: same storage, same key, {@link #method_8608()} true. */
    protected class_1937(class_1937 shared) { server = shared.server; key = shared.key; hostStorage = shared.hostStorage; field_9236 = true; }

    public boolean method_8608() { return field_9236; }
    public class_5321<class_1937> method_27983() { return key; }
    public MinecraftServer method_8503() { return server; }
    public class_5455 method_30349() { return class_5455.HOST; }
    public class_2784 method_8621() { return border; }
    public long method_8510() { return hostStorage.time; }
    public long method_75260() { return hostStorage.time; }
    public long method_8532() { return hostStorage.timeOfDay; }
    public boolean method_8419() { return hostStorage.raining; }
    public void hostWeather(boolean rain) { hostStorage.raining = rain; }
    public int method_31607() { return BOTTOM; }
    public int method_31600() { return BOTTOM + SECTIONS * 16 - 1; }
    public int method_32890() { return SECTIONS; }

    // ---- chunks
    /** This world's view of a chunk; the sections are shared with every view of the same storage. */
    public class_2818 hostChunk(int cx, int cz, boolean load) {
        long k = class_1923.method_8331(cx, cz);
        class_2826[] s = hostStorage.sections.get(k);
        if (s == null && !load) return null;
        if (s == null) hostStorage.sections.put(k, s = class_2818.hostEmpty());
        class_2818 c = chunks.get(k);
        if (c != null) return c;
        chunks.put(k, c = new class_2818(this, new class_1923(cx, cz), s));
        if (this instanceof class_3218 w) net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(w, c);
        return c;
    }
    public class_2818 method_8497(int cx, int cz) { return hostChunk(cx, cz, true); }
    public boolean method_22340(class_2338 pos) { return hostChunk(pos.method_10263() >> 4, pos.method_10260() >> 4, false) != null; }

    // ---- blocks
    @Override public class_2680 method_8320(class_2338 pos) {
        // An unloaded chunk reads as air without being loaded, and positions outside the height
        // range read as plain air; the game loads the chunk and gives void air out of height.
        class_2818 c = hostChunk(pos.method_10263() >> 4, pos.method_10260() >> 4, false);
        class_2680 s = c == null ? null : c.hostGet(pos);
        return s == null ? class_2246.field_10124.method_9564() : s;
    }
    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
    /** Host (the world save): every non-air block of the world's sections, and its block entities. */
    public void hostForEachBlock(java.util.function.BiConsumer<class_2338, class_2680> each) {
        hostStorage.sections.forEach((k, sections) -> {
            int cx = (int) (long) k, cz = (int) (k >>> 32);
            for (int i = 0; i < sections.length; i++) for (int n = 0; n < 4096; n++) {
                class_2338 p = new class_2338(cx * 16 + (n & 15), BOTTOM + i * 16 + (n >> 8), cz * 16 + (n >> 4 & 15));
                class_2680 state = sections[i].hostGet(p);
                if (state != null) each.accept(p, state);
            }
        });
    }
    public List<class_2586> hostBlockEntities() { return new ArrayList<>(hostStorage.blockEntities.values()); }
    /**
     * This always leaves air and ignores move; the game leaves the block's fluid state, such as
     * water from a waterlogged block, and adds the moved flag.
     */
    public boolean method_8650(class_2338 pos, boolean move) { return method_8652(pos, class_2246.field_10124.method_9564(), 3); }

    /** Sets a state; flag 16 skips the neighbours' shape updates. Block entities follow the block. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < BOTTOM || pos.method_10264() > method_31600()) return false;
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).hostSet(pos, state);
        // The new state's block-added hook is never called here, unlike the game.
        if (old.method_26204() != state.method_26204()) {
            old.method_26204().method_9536(old, this, pos, state, false);
            method_8544(pos);
            if (state.method_26204() instanceof class_2237 provider) {
                class_2586 be = provider.method_10123(pos, state);
                if (be != null) method_8438(be);
            }
        } else if (method_8321(pos) instanceof class_2586 be) {
            be.method_31664(state);
        }
        // Neighbours get only shape updates, whether flag 1 is set or not, and never the
        // neighbour-changed notice the game sends under flag 1.
        if ((flags & 16) == 0) hostUpdateNeighbours(pos, state, flags & ~32);
        return true;
    }
    /** Tells clients a block changed; the in-process client reads the same storage, so nothing is sent. */
    public void method_8413(class_2338 pos, class_2680 old, class_2680 state, int flags) { }
    public void method_8452(class_2338 pos, class_2248 block) { method_8452(pos, block, null); }
    /** Neighbour notification: the neighbours' shapes are brought up to date. */
    public void method_8452(class_2338 pos, class_2248 block, Object orientation) { hostUpdateNeighbours(pos, method_8320(pos), 3); }
    private void hostUpdateNeighbours(class_2338 pos, class_2680 state, int flags) {
        if (depth >= 512) return;
        depth++;
        try {
            for (class_2350 d : class_2350.values()) {
                class_2338 n = pos.method_10093(d);
                class_2680 ns = method_8320(n);
                if (ns.method_26215()) continue;
                class_2680 next = ns.method_26204().method_9559(ns, this, this, n, d.method_10153(), pos, state, field_9229);
                if (next != ns) method_8652(n, next, flags);
            }
        } finally { depth--; }
    }

    @Override public class_2586 method_8321(class_2338 pos) { return hostStorage.blockEntities.get(pos); }
    public void method_8438(class_2586 be) {
        be.method_31662(this);
        class_2586 old = hostStorage.blockEntities.put(be.method_11016().method_10062(), be);
        if (old != null && old != be) old.method_11012();
    }
    public void method_8544(class_2338 pos) { class_2586 be = hostStorage.blockEntities.remove(pos); if (be != null) be.method_11012(); }
    public boolean method_8505(class_1657 player, class_2338 pos) { return border.hostContains(pos); }

    /** Height of the first non-air block from the top of the column, plus one; the bottom if none. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        // The heightmap type is ignored, so any non-air block counts, which matches only the
        // game's world-surface map.
        class_2818 c = hostChunk(x >> 4, z >> 4, false);
        if (c != null) for (int y = method_31600(); y >= BOTTOM; y--) {
            class_2680 s = c.hostGet(new class_2338(x, y, z));
            if (s != null && !s.method_26215()) return y + 1;
        }
        return BOTTOM;
    }

    /** Walks the segment in small steps and stops at the first non-air block. */
    public class_3965 method_17742(class_3959 ctx) {
        // Shape and fluid modes are ignored, so any non-air block counts as a full cube, and the
        // hit point is a sampled point inside it rather than on its face.
        class_243 from = ctx.hostStart(), to = ctx.hostEnd(), d = to.method_1020(from);
        int steps = Math.max(1, (int) Math.ceil(d.method_1033() / 0.05));
        class_2338 last = class_2338.method_49638(from);
        for (int i = 0; i <= steps; i++) {
            class_243 p = from.method_1019(d.method_1021(i / (double) steps));
            class_2338 b = class_2338.method_49638(p);
            if (!method_8320(b).method_26215()) {
                class_2350 side = class_2350.field_11036;
                for (class_2350 s : class_2350.values())
                    if (b.method_10093(s).equals(last)) side = s;
                return new class_3965(p, side, b, i == 0);
            }
            last = b;
        }
        // A miss always reports up; the game's miss faces back toward the start of the segment.
        class_2350 away = class_2350.field_11036;
        return class_3965.method_17778(to, away, class_2338.method_49638(to));
    }

    /** Stacks dropped in the world, in order (the stand-in has no item entities). */
    public final List<Map.Entry<class_2338, class_1799>> hostDrops = new ArrayList<>();
    public void hostDropStack(class_2338 pos, class_1799 stack) { hostDrops.add(Map.entry(pos.method_10062(), stack)); }

    // ---- sounds and particles: not heard or drawn in the stand-in
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { }
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean distance) { }
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) { }
    public void method_8466(class_2394 particle, boolean force, boolean always, double x, double y, double z, double vx, double vy, double vz) { }

    // ---- entities
    public void hostAdd(class_1297 entity) { entity.hostWorld(this); hostStorage.entities.put(entity.method_5667(), entity); }
    public Iterable<class_1297> method_18112() { return new ArrayList<>(hostStorage.entities.values()); }
    public class_1297 method_66347(UUID id) { return hostStorage.entities.get(id); }
    public class_1297 method_8469(int id) { for (class_1297 e : hostStorage.entities.values()) if (e.method_5628() == id) return e; return null; }
    public class_1657 method_18470(UUID id) { return hostStorage.entities.get(id) instanceof class_1657 p ? p : null; }
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> test) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : hostStorage.entities.values())
            if (e != except && !e.method_31481() && e.method_5829().method_994(box) && (test == null || test.test(e))) out.add(e);
        return out;
    }
    /**
     * This is always true, and an entity whose UUID is already present replaces the old one; the
     * game refuses such an entity and returns false.
     */
    public boolean method_8649(class_1297 entity) { hostAdd(entity); return true; }
    public Iterable<class_1297> hostEntities() { return method_18112(); }
    public class_1297 hostSpawn(String entityId, double x, double y, double z) { return hostSpawn(entityId, x, y, z, null); }
    /** Adds an armour stand, an Easy NPC (easy_npc:humanoid) or else a plain mob of that type id at a place, named when a name is given; null for a bad id. */
    public class_1297 hostSpawn(String entityId, double x, double y, double z, String name) {
        class_2960 id = class_2960.method_12829(entityId);
        if (id == null || id.method_12832().equals("player")) return null;
        class_1297 e = id.method_12832().equals("armor_stand") ? new class_1531(this, x, y, z)
                : id.toString().equals("easy_npc:humanoid") ? new Humanoid(this) : new class_1308(this, id.toString());
        e.method_5814(x, y, z);
        if (name != null && !name.isBlank()) e.method_5665(class_2561.method_43470(name));
        method_8649(e);
        return e;
    }
    public class_1297 hostFind(String name) {
        for (class_1297 e : hostStorage.entities.values())
            if (!e.method_31481() && (e.method_5477().getString().equals(name) || e.method_5845().equals(name))) return e;
        return null;
    }

    /** One tick: time, chunks around players, block-entity tickers, entities. */
    public void hostTick() {
        hostStorage.time++;
        // Time of day advances even with the daylight cycle game rule off, unlike the game.
        hostStorage.timeOfDay++;
        for (class_1297 e : hostStorage.entities.values()) if (e instanceof class_1657) {
            int cx = e.method_31477() >> 4, cz = e.method_31479() >> 4;
            // A fixed 5 by 5 square of chunks loads around each player, and nothing here unloads
            // them; the game uses the view distance.
            for (int a = -2; a <= 2; a++) for (int b = -2; b <= 2; b++) method_8497(cx + a, cz + b);
        }
        for (class_2586 be : new ArrayList<>(hostStorage.blockEntities.values())) hostTickBlockEntity(be);
        for (class_1297 e : new ArrayList<>(hostStorage.entities.values())) {
            if (e.method_31481()) hostStorage.entities.remove(e.method_5667()); else e.method_5773();
        }
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    void hostTickBlockEntity(class_2586 be) {
        class_2338 pos = be.method_11016();
        class_2680 state = method_8320(pos);
        if (hostStorage.blockEntities.get(pos) != be || !(state.method_26204() instanceof class_2237 provider)) return;
        class_5558 ticker = provider.method_31645(this, state, be.method_11017());
        if (ticker != null) ticker.tick(this, pos, state, be);
    }
}
