/*
 * One item class serves both firewood and matches, told apart by a constructor flag. The flag
 * changes only the tooltip; burning and lighting are handled by the campfire block.
 */
package dev.whiteout.campfire;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** Firewood and matches; matches wear down with each strike. */
public final class CampfireSupplyItem extends class_1792 {
    private final boolean matches;

    public CampfireSupplyItem(class_1792.class_1793 settings, boolean matches) {
        super(settings);
        this.matches = matches;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                            List<class_2561> tooltip, class_1836 type) {
        // For matches the tooltip shows strikes left as maximum damage minus current damage.
        // Example: with 16 maximum and 5 used it shows 11.
        tooltip.add(this.matches
                ? class_2561.method_43469("tooltip.whiteout.matches", stack.method_7936() - stack.method_7919())
                : class_2561.method_43471("tooltip.whiteout.firewood"));
    }
}
