/*
 * Holds, on the receiving side, prefetched chunk section data for one centre chunk and world, then
 * decodes and reuses it when the real chunk data arrives. offer validates and stores raw bytes
 * keyed by chunk position, prepareOne decodes one stored entry per call so the work can be spread
 * out, and reuse copies decoded sections into an incoming chunk when its bytes match exactly.
 * Entries expire after TTL_MS, and a new world or centre discards everything.
 */
package dev.whiteout.forest;

import java.util.Arrays;
import java.util.LinkedHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2540;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_7924;

public final class ForestSectionCache {
    /**
     * Nine entries cover the three-by-three area around one centre.
     */
    public static final int MAX_CHUNKS = 9;
    public static final long TTL_MS = 7_000;

    private static final class Entry {
        final byte[] bytes;
        long received;
        class_2826[] sections;
        Entry(byte[] bytes, long received) { this.bytes = bytes; this.received = received; }
    }

    private class_1937 world;
    private int centerX;
    private int centerZ;
    /**
     * Insertion order lets eviction drop the oldest stored chunk first.
     */
    private final LinkedHashMap<Long, Entry> entries = new LinkedHashMap<>();

    public void clear() {
        entries.clear();
        world = null;
    }

    public int size() {
        return entries.size();
    }

    /** Stores a payload for the current centre; an identical duplicate only refreshes its timestamp. */
    public void offer(class_1937 current, ForestSectionsPayload payload, long now) {
        // Rejects payloads for another dimension, empty or over 524288 bytes, more than one chunk
        // from their centre, or past 1,875,000 on either axis; the long casts keep the differences
        // from overflowing, for example x = Integer.MIN_VALUE against centre 1.
        if (current == null || !current.method_27983().method_29177().equals(payload.dimension())
                || payload.data().length == 0 || payload.data().length > 524288
                || Math.abs((long) payload.x() - payload.centerX()) > 1
                || Math.abs((long) payload.z() - payload.centerZ()) > 1
                || Math.abs((long) payload.x()) > 1_875_000 || Math.abs((long) payload.z()) > 1_875_000)
            return;
        // A new world or centre invalidates all cached chunks, since they belong to a different
        // batch.
        if (world != current || centerX != payload.centerX() || centerZ != payload.centerZ()) {
            clear();
            world = current;
            centerX = payload.centerX();
            centerZ = payload.centerZ();
        }
        expire(now);
        long key = class_1923.method_8331(payload.x(), payload.z());
        var old = entries.get(key);
        // An identical resend keeps the entry and its already decoded sections and only renews the
        // timestamp; a changed payload replaces the entry and drops its decoded sections.
        if (old != null && Arrays.equals(old.bytes, payload.data())) {
            old.received = now;
            return;
        }
        entries.put(key, new Entry(payload.data(), now));
        while (entries.size() > MAX_CHUNKS) entries.remove(entries.keySet().iterator().next());
    }

    /** Decodes the sections of at most one entry, dropping it if its data is invalid. */
    public boolean prepareOne(class_1937 current, long now) {
        if (world != current) { clear(); return false; }
        expire(now);
        var iterator = entries.values().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (entry.sections != null) continue;
            var buf = new class_2540(io.netty.buffer.Unpooled.wrappedBuffer(entry.bytes));
            try {
                // One section object is decoded per section count of the current world, each from
                // the same buffer in order.
                var sections = new class_2826[current.method_32890()];
                var biomes = current.method_30349().method_30530(class_7924.field_41236);
                for (int i = 0; i < sections.length; ++i) {
                    sections[i] = new class_2826(biomes);
                    sections[i].method_12258(buf);
                }
                // Bytes left over mean the data does not fit this world's layout, so the entry is
                // treated as invalid.
                if (buf.isReadable()) throw new IllegalArgumentException("Trailing forest section data");
                entry.sections = sections;
            } catch (RuntimeException invalid) {
                // Any decoding failure drops the entry, and the call still returns true because
                // one entry was handled.
                iterator.remove();
            } finally {
                buf.release();
            }
            return true;
        }
        return false;
    }

    /** Copies cached sections into the chunk when the incoming data matches the cached bytes, and skips them. */
    public boolean reuse(class_2818 chunk, class_2540 incoming, long now) {
        if (chunk.method_12200() != world) return false;
        expire(now);
        // The entry is removed before any check, so each cached chunk is offered for reuse at most
        // once, whether or not it matches.
        var entry = entries.remove(chunk.method_12004().method_8324());
        if (entry == null || entry.sections == null || entry.sections.length != chunk.method_12006().length
                || incoming.readableBytes() != entry.bytes.length) return false;
        var expected = io.netty.buffer.Unpooled.wrappedBuffer(entry.bytes);
        try {
            // Byte equality is required because cached sections stand in for the incoming data;
            // any difference makes the caller decode normally.
            if (!io.netty.buffer.ByteBufUtil.equals(expected, incoming)) return false;
        } finally {
            expected.release();
        }
        System.arraycopy(entry.sections, 0, chunk.method_12006(), 0, entry.sections.length);
        // The incoming buffer is moved past the matched bytes, as the method's own comment says it
        // skips them, since the copied sections replace decoding them.
        incoming.method_52994(entry.bytes.length);
        return true;
    }

    private void expire(long now) {
        // Entries older than 7000 ms, or with a timestamp after now, are dropped; with received at
        // 1000, now 8000 keeps the entry and 8001 drops it.
        entries.values().removeIf(entry -> now < entry.received || now - entry.received > TTL_MS);
    }
}
