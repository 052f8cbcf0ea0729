/*
 * Item shared by firewood and matches. The matches flag picks the tooltip, and only the matches
 * tooltip carries a number.
 */
package dev.whiteout.campfire;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public final class CampfireSupplyItem extends class_1792 {
    private final boolean matches;

    public CampfireSupplyItem(class_1792.class_1793 settings, boolean matches) {
        super(settings);
        this.matches = matches;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 type) {
        // For matches the argument is method_7936() minus method_7919(), so 16 and 3 give 13.
        tooltip.accept(matches
                ? class_2561.method_43469("tooltip.whiteout.matches", stack.method_7936() - stack.method_7919())
                : class_2561.method_43471("tooltip.whiteout.firewood"));
    }
}
