/*
 * Mixin accessor that exposes the class_1355 field field_6201 of class_1308 through
 * whiteout$goals().
 */
package dev.whiteout.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Доступ к GoalSelector моба. */
@Mixin(class_1308.class)
public interface MobGoalsAccessor {
    @Accessor("field_6201") class_1355 whiteout$goals();
}
