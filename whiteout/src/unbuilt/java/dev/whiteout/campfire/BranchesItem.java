/*
 * Lets a stack of dry branches place the field campfire block. The click must be on the top face
 * of a block, and a survival player must hold at least four branches. A rejected click shows a
 * hint from the server side and fails. An accepted placement takes one branch through the
 * inherited placement and three more here, so a survival player pays four per fire.
 */
package dev.whiteout.campfire;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2350;
import net.minecraft.class_2561;

/** Dry branches; four of them placed on top of a block build a field campfire. */
public final class BranchesItem extends class_1747 {
    public BranchesItem(class_1792.class_1793 settings) {
        super(CampfireContent.FIRE, settings);
    }

    @Override public String method_7876() { return "item.whiteout.dry_branches"; }

    @Override
    public class_1269 method_7712(class_1750 ctx) {
        class_1657 player = ctx.method_8036();
        // Without a player, the creative and count checks below cannot run, so placement fails
        // outright.
        if (player == null) return class_1269.field_5814;
        // Example: clicking the top of a block while holding three branches fails in survival. In
        // creative the same click goes through, because the count is never checked there.
        if (ctx.method_8038() != class_2350.field_11036 || (!player.method_7337()
                && ctx.method_8041().method_7947() < 4)) {
            if (!ctx.method_8045().field_9236) {
                player.method_7353(class_2561.method_43471("message.whiteout.campfire_branches"), true);
            }
            return class_1269.field_5814;
        }

        // Placing takes one branch; the other three are used up here.
        class_1269 result = super.method_7712(ctx);
        // Only an accepted result removes the extra three. A placement that is refused later, such
        // as onto a fluid, leaves the stack untouched.
        if (result.method_23665() && !player.method_7337()) {
            ctx.method_8041().method_7934(3);
        }
        return result;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                            List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("tooltip.whiteout.dry_branches"));
    }
}
