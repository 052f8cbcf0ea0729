/*
 * Exposes the goalSelector field of class_1308 as whiteout$goals() on instances cast to this
 * interface.
 */
package dev.whiteout.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1308.class)
public interface MobGoalsAccessor {
    @Accessor("goalSelector")
    class_1355 whiteout$goals();
}
