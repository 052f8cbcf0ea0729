// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Item. */
public class class_1792 implements class_1935 {
    /** Block to its item, filled by class_1747's constructor. */
    static final Map<class_2248, class_1792> hostBlockItems = new HashMap<>();
    final int maxCount, maxDamage;
    private final String translationKey;
    final boolean itemPrefixedKey;

    public class_1792(class_1793 settings) {
        maxCount = settings.maxCount; maxDamage = settings.maxDamage;
        translationKey = settings.translationKey != null ? settings.translationKey
                : settings.key == null ? null : "item." + settings.key.method_29177().method_12836() + "." + settings.key.method_29177().method_12832().replace('/', '.');
        itemPrefixedKey = settings.itemPrefixedKey;
    }

    @Override public class_1792 method_8389() { return this; }

    public String method_7876() {
        if (translationKey != null) return translationKey;
        // With neither a translation key nor a settings key, this stub falls back to the registry
        // id or "item.unregistered"; the game fails when an item's settings carry no key.
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /**
     * This always gives a pass here, while the game's item also acts on consumable and equippable
     * components.
     */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) { return class_1269.field_5811; }
    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }
    public void method_67187(class_1799 stack, class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 type) { }
    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    /** Item.Settings. */
    public static class class_1793 {
        int maxCount = 64, maxDamage;
        String translationKey;
        boolean itemPrefixedKey;
        class_5321<class_1792> key;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
        public class_1793 method_7895(int maxDamage) { this.maxDamage = maxDamage; this.maxCount = 1; return this; }
        public class_1793 method_63684(String translationKey) { this.translationKey = translationKey; return this; }
        public class_1793 method_63685() { itemPrefixedKey = true; return this; }
        public class_1793 method_63686(class_5321<class_1792> key) { this.key = key; return this; }
    }

    /** Item.TooltipContext. */
    public interface class_9635 { }
}
