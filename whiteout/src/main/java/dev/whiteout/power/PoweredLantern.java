package dev.whiteout.power;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_3749;
import net.minecraft.class_4970;

/**
 * The linked_lantern: a lantern that GridManager switches with the grid. LIT follows the power,
 * and the luminance set in PowerDevices reads it.
 */
public final class PoweredLantern extends class_3749 {
    public static final class_2746 LIT = class_2741.field_12548;
    public static final MapCodec<PoweredLantern> CODEC = method_54094(PoweredLantern::new);

    public PoweredLantern(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(LIT, false));
    }

    @Override
    public MapCodec<? extends class_3749> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(LIT);
    }
}
