// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** BlockState: a block and one value per property; states are interned by the block's StateManager. */
public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 other) { return block == other; }
    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(block); }
    public boolean method_26215() { return block.hostSettings.air; }
    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }
    public Map<class_2769<?>, Comparable<?>> method_11656() { return values; }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.method_11902().cast(value);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.method_9595().state(next);
    }

    public class_265 method_26218(class_1922 world, class_2338 pos) { return block.method_9530(this, world, pos, class_3726.method_16194()); }
    public class_265 method_26220(class_1922 world, class_2338 pos) { return block.hostSettings.collidable ? method_26218(world, pos) : class_265.EMPTY; }
    public boolean method_26212(class_1922 world, class_2338 pos) { return block.hostSettings.opaque && block.hostSettings.collidable && method_26218(world, pos).hostFullCube(); }
    public boolean method_26184(class_4538 world, class_2338 pos) { return block.method_9558(this, world, pos); }
    public class_3610 method_26227() { return block.method_9545(this); }
    /** Host: the light level this state gives (its block settings' luminance). */
    public int hostLight() { return block.hostSettings.luminance.applyAsInt(this); }
    /** Host: the strongest weak redstone power this state sends out of any side, or -1 when it is no power source. */
    public int hostRedstone(class_1922 world, class_2338 pos) {
        if (!block.method_9506(this)) return -1;
        int power = 0;
        for (class_2350 side : class_2350.values()) power = Math.max(power, block.method_9524(this, world, pos, side));
        return power;
    }

    /** Whether the given face is a full solid square (from the outline shape of a collidable block). */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
        return block.hostSettings.collidable && method_26218(world, pos).hostCoversFace(side);
    }

    /** Host flow of a right click with an item: the block's item handler. */
    public class_1269 method_55780(class_1799 stack, class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
        return block.method_55765(stack, this, world, hit.method_17777(), player, hand, hit);
    }

    /** Host flow of a right click without an item handler result: the block's own use. */
    public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    /** Host flow of using this block with the held stack: item handler, then (pass-to-default, main hand) the block's own use. */
    public class_1269 hostUse(class_1937 world, class_1657 player, class_1268 hand, class_3965 hit) {
        class_1269 result = method_55780(player.method_5998(hand), world, player, hand, hit);
        if (result.method_23665()) return result;
        if ((result == class_1269.field_52423 || result == class_9062.field_47731) && hand == class_1268.field_5808) {
            result = method_55781(world, player, hit);
            if (result.method_23665()) return result;
        }
        return class_1269.field_5811;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        String id = String.valueOf(class_7923.field_41175.method_10221(block));
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + ((class_2769) e.getKey()).method_11901((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
