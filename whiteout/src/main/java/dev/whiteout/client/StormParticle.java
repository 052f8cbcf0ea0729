/*
 * A snow particle, created only through the nested Factory, whose constructor sets its values from
 * random draws, a storm level clamped to 0–1 and whether it lies more than 24 blocks from the
 * player. Each tick it first looks up the weather and checks the step to its next position
 * (position plus velocity), and it removes itself unless both succeed.
 */
package dev.whiteout.client;

import net.minecraft.class_2400;
import net.minecraft.class_310;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;
import net.minecraft.class_746;

public final class StormParticle extends class_3940 {
    private final boolean distant;

    private StormParticle(class_638 world, double x, double y, double z,
                            double vx, double vy, double vz, class_4002 sprites) {
        super(world, x, y, z, sprites.method_74304());
        method_74307(sprites.method_18139(this.field_3840));
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
        // Clamps the shared storm value, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
        float storm = Math.max(0.0F, Math.min(1.0F, WeatherState.storm));
        class_746 player = class_310.method_1551().field_1724;
        // With no player the particle counts as near.
        this.distant = player != null && player.method_5649(x, y, z) > 24.0D * 24.0D;
        // Particles far from the player live longer and are drawn larger and fainter.
        this.field_3847 = this.distant
                ? 34 + this.field_3840.method_43048(20)
                : 18 + this.field_3840.method_43048(10);
        // With draws r1 and r2 this is 0.1 + 0.09 r1 + storm (0.035 + 0.055 r2), plus 0.035 if
        // distant; at storm 1, r1 = r2 = 0.5 and distant it is 0.2425.
        this.field_17867 = 0.1F + this.field_3840.method_43057() * 0.09F
                + storm * (0.035F + this.field_3840.method_43057() * 0.055F)
                + (this.distant ? 0.035F : 0.0F);
        this.field_62633 = 0.92F;
        this.field_62634 = 0.95F;
        this.field_62635 = 0.98F;
        // For the same draw r = 0.5, distant gives 0.495 and near gives 0.65.
        this.field_62636 = this.distant
                ? 0.42F + this.field_3840.method_43057() * 0.15F
                : 0.56F + this.field_3840.method_43057() * 0.18F;
        this.field_28786 = 0.98F;
        this.field_3862 = false;
    }

    @Override
    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62641;
    }

    @Override
    public void method_3070() {
        var level = this.field_3851;
        String dim = level.method_27983().method_29177().toString();
        var now = WeatherState.weatherAt(this.field_3874 + this.field_3852, this.field_3854 + this.field_3869,
                this.field_3871 + this.field_3850, dim);
        // No weather removes the particle before the step check and the superclass tick run.
        if (now == null) {
            this.method_3085();
            return;
        }
        // Remove the particle when the step to its next position is not clear.
        if (!SnowOcclusion.clearStep(level, this.field_3874, this.field_3854, this.field_3871,
                this.field_3874 + this.field_3852, this.field_3854 + this.field_3869,
                this.field_3871 + this.field_3850)) {
            this.method_3085();
            return;
        }
        super.method_3070();
    }

    public static class Factory implements class_707<class_2400> {
        private final class_4002 sprites;

        public Factory(class_4002 sprites) {
            this.sprites = sprites;
        }

        /**
         * The options and random arguments are unused; the particle draws from its own random
         * source.
         */
        public class_703 method_3090(class_2400 options, class_638 world,
                                          double x, double y, double z,
                                          double vx, double vy, double vz,
                                          class_5819 random) {
            return new StormParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
