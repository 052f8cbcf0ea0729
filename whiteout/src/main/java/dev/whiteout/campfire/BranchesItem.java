/*
 * Places the campfire block from dry branches. This only happens when the clicked face is
 * class_2350.field_11036 and, for a player without method_68878(), the stack holds at least
 * CampfireFuel.BRANCHES_REQUIRED items. Otherwise it shows a hint and passes.
 */
package dev.whiteout.campfire;

import dev.whiteout.CampfireFuel;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2350;
import net.minecraft.class_2561;

public final class BranchesItem extends class_1747 {
    public BranchesItem(class_1792.class_1793 settings) {
        super(CampfireContent.FIRE, settings.method_63684("item.whiteout.dry_branches"));
    }

    @Override
    public class_1269 method_7712(class_1750 ctx) {
        class_1657 player = ctx.method_8036();
        // Without a player there is nobody to charge or message, so the use is refused.
        if (player == null) return class_1269.field_5814;
        if (ctx.method_8038() != class_2350.field_11036
                || (!player.method_68878() && ctx.method_8041().method_7947() < CampfireFuel.BRANCHES_REQUIRED)) {
            // The hint is sent only where method_8608() is false.
            if (!ctx.method_8045().method_8608())
                player.method_7353(class_2561.method_43471("message.whiteout.campfire_branches"), true);
            return class_1269.field_5814;
        }
        class_1269 result = super.method_7712(ctx);
        // Three branches are taken only after super.method_7712 reports success through
        // method_23665(), so a refused or failed placement costs nothing.
        if (result.method_23665() && !player.method_68878()) ctx.method_8041().method_7934(3);
        return result;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 type) {
        tooltip.accept(class_2561.method_43471("tooltip.whiteout.dry_branches"));
    }
}
