/*
 * Screen base whose final, empty overrides remove the default background and blur, leaving
 * subclasses to paint their own backdrop.
 */
package dev.whiteout.power;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public abstract class SharpScreen extends class_437 {
    protected SharpScreen(class_2561 title) {
        super(title);
    }

    @Override
    public final void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    protected final void method_57734(float delta) {
    }
}
