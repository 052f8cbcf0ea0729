// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** ItemStack: item, count, damage and data components. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);
    private final class_1792 item;
    private int count, damage;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) { this.item = item == null ? null : item.method_8389(); this.count = count; }

    public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { if (this != field_8037) this.count = count; }
    public void method_7934(int amount) { method_7939(count - amount); }
    public void method_7933(int amount) { method_7939(count + amount); }
    public int method_7914() { return method_7909().maxCount; }
    public int method_7936() { return method_7909().maxDamage; }
    public int method_7919() { return damage; }
    void hostSetDamage(int damage) { this.damage = damage; }
    public boolean method_31574(class_1792 other) { return method_7909() == other; }
    public boolean method_31573(class_6862<class_1792> tag) { return tag.contains(method_7909()); }

    /** Damages the stack; when it breaks, one item is used up. */
    public void method_7970(int amount, class_1309 entity, class_1304 slot) {
        // The entity and slot are ignored here, so creative players also wear items down and
        // enchantments never reduce the damage, unlike the game.
        if (method_7960() || method_7936() <= 0) return;
        damage += amount;
        if (damage >= method_7936()) { method_7934(1); damage = 0; }
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }
    public <T> void method_57379(class_9331<? super T> type, T value) { if (value == null) components.remove(type); else components.put(type, value); }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_46651(int count) { class_1799 copy = method_7972(); copy.method_7939(count); return method_7960() ? field_8037 : copy; }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.damage == b.damage && Objects.equals(a.components, b.components);
    }

    /** Host flow: using the held stack (right click in the air). */
    public class_1269 method_7913(class_1937 world, class_1657 user, class_1268 hand) { return method_7960() ? class_1269.field_5811 : item.method_7836(world, user, hand); }

    /** Host flow: using the held stack on a block. */
    public class_1269 method_7981(class_1838 context) { return method_7960() ? class_1269.field_5811 : item.method_7884(context); }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
