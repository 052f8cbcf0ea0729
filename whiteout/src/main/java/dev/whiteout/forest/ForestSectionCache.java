/*
 * Collects prefetched payloads for the 3×3 chunks around one centre chunk in one world, at most
 * nine entries. It decodes them lazily, one per prepareOne call, and gives the decoded sections to
 * a chunk only when the later chunk packet's bytes match exactly. offer validates each payload and
 * resets everything when the world or centre changes. Every entry point first drops entries older
 * than seven seconds.
 */
package dev.whiteout.forest;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.LinkedHashMap;

import net.minecraft.class_11897;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2540;
import net.minecraft.class_2818;
import net.minecraft.class_2826;

/** Caches prefetched chunk section data for the chunks around one centre chunk. */
public final class ForestSectionCache {
    public static final int MAX_CHUNKS = 9;
    /**
     * Milliseconds, compared against the now value each caller supplies.
     */
    public static final long TTL_MS = 7_000;

    private static final class Entry {
        final byte[] bytes;
        long received;
        class_2826[] sections;
        Entry(byte[] bytes, long received) { this.bytes = bytes; this.received = received; }
    }

    private class_1937 world;
    private int centerX, centerZ;
    private final LinkedHashMap<Long, Entry> entries = new LinkedHashMap<>();

    public void clear() { entries.clear(); world = null; }
    public int size() { return entries.size(); }

    public void offer(class_1937 current, ForestSectionsPayload p, long now) {
        // Rejects payloads for another dimension, empty or oversized data, chunks more than one
        // away from the centre, and coordinates beyond 1,875,000 chunks. The long casts keep the
        // subtraction from overflowing.
        if (current == null || !current.method_27983().method_29177().equals(p.dimension()) ||
                p.data().length == 0 || p.data().length > ForestSectionsPayload.MAX_BYTES ||
                Math.abs((long) p.x() - p.centerX()) > 1 || Math.abs((long) p.z() - p.centerZ()) > 1 ||
                Math.abs((long) p.x()) > 1_875_000 || Math.abs((long) p.z()) > 1_875_000) return;
        if (world != current || centerX != p.centerX() || centerZ != p.centerZ()) {
            clear();
            world = current;
            centerX = p.centerX();
            centerZ = p.centerZ();
        }
        expire(now);
        long key = class_1923.method_8331(p.x(), p.z());
        Entry old = entries.get(key);
        // Identical bytes only refresh the timestamp, which keeps any sections already decoded.
        if (old != null && Arrays.equals(old.bytes, p.data())) { old.received = now; return; }
        // Eviction removes the oldest-inserted key; replacing an existing key keeps its original
        // position.
        entries.put(key, new Entry(p.data(), now));
        while (entries.size() > MAX_CHUNKS) entries.remove(entries.keySet().iterator().next());
    }

    /**
     * Decodes at most one undecoded entry per call. It returns true when it did work (decoded or
     * dropped an entry), and false when nothing is left or the world changed.
     */
    public boolean prepareOne(class_1937 current, long now) {
        if (world != current) { clear(); return false; }
        expire(now);
        for (var it = entries.values().iterator(); it.hasNext();) {
            Entry e = it.next();
            if (e.sections != null) continue;
            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(e.bytes));
            try {
                class_2826[] sections = new class_2826[current.method_32890()];
                var palettes = class_11897.method_74159(current.method_30349());
                // Reads one section per world section count. Leftover bytes or any decode
                // exception drop the entry; the buffer is released either way.
                for (int i = 0; i < sections.length; i++) {
                    sections[i] = new class_2826(palettes);
                    sections[i].method_12258(buf);
                }
                if (buf.isReadable()) throw new IllegalArgumentException("Trailing forest section data");
                e.sections = sections;
            } catch (RuntimeException invalid) {
                it.remove();
                return true;
            } finally { buf.release(); }
            return true;
        }
        return false;
    }

    /** Reuses only after the vanilla chunk packet exactly matches the accepted offer. */
    public boolean reuse(class_2818 chunk, class_2540 fresh, long now) {
        // The entry is removed before the comparison, so each entry can be reused once at most and
        // is discarded on any mismatch.
        if (chunk.method_12200() != world) return false;
        expire(now);
        Entry e = entries.remove(chunk.method_12004().method_8324());
        if (e == null || e.sections == null || e.sections.length != chunk.method_12006().length ||
                fresh.readableBytes() != e.bytes.length) return false;
        ByteBuf expected = Unpooled.wrappedBuffer(e.bytes);
        try {
            if (!ByteBufUtil.equals(expected, fresh)) return false;
        } finally { expected.release(); }
        System.arraycopy(e.sections, 0, chunk.method_12006(), 0, e.sections.length);
        fresh.method_52994(e.bytes.length);
        return true;
    }

    private void expire(long now) {
        // Entries stamped later than now are also dropped, as well as any older than the TTL.
        entries.values().removeIf(e -> now < e.received || now - e.received > TTL_MS);
    }
}
