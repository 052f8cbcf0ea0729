/*
 * A snow particle whose lifetime, size and transparency depend on storm strength and on whether it
 * spawned more than 24 blocks from the player. Every tick it checks its next position against
 * WeatherState and SnowOcclusion. It removes itself as soon as that step leaves snowy weather or
 * passes under a roof, and otherwise moves normally. Factory builds one particle per spawn request
 * with a shared sprite set.
 */
package dev.whiteout.client;

import net.minecraft.class_2400;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;
import net.minecraft.class_746;

public final class StormParticle extends class_4003 {
    private final boolean distant;

    private StormParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz, class_4002 sprites) {
        super(world, x, y, z);
        this.method_18140(sprites);
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
        // WeatherState.storm is clamped to 0 to 1, so out-of-range values cannot grow particles
        // without limit.
        float storm = Math.max(0.0f, Math.min(1.0f, WeatherState.storm));
        // Particles spawned more than 24 blocks from the player live longer,
        // are larger and more transparent.
        class_746 player = class_310.method_1551().field_1724;
        // Compares squared distance with 24 * 24, which avoids a square root; with no player
        // present every particle counts as near.
        this.distant = player != null && player.method_5649(x, y, z) > 24.0 * 24.0;
        // Distant particles start from a base of 34 instead of 18, with a larger random extra.
        this.field_3847 = distant ? 34 + this.field_3840.method_43048(20) : 18 + this.field_3840.method_43048(10);
        // Size is a random base plus a storm share, scaled by the clamped storm value, plus 0.035
        // for distant particles.
        this.field_17867 = 0.100f + this.field_3840.method_43057() * 0.090f
                + storm * (0.035f + this.field_3840.method_43057() * 0.055f)
                + (distant ? 0.035f : 0.0f);
        this.field_3861 = 0.92f;
        this.field_3842 = 0.95f;
        this.field_3859 = 0.98f;
        this.field_3841 = distant ? 0.42f + this.field_3840.method_43057() * 0.15f
                : 0.56f + this.field_3840.method_43057() * 0.18f;
        this.field_28786 = 0.98f;
        this.field_3862 = false;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    @Override
    public void method_3070() {
        // Remove the particle once its next step leaves snowy weather or passes under a roof.
        String dim = this.field_3851.method_27983().method_29177().toString();
        // Tests the position that the current velocity leads to, before super moves the particle,
        // so it disappears before entering a roofed or weatherless spot rather than after.
        if (WeatherState.weatherAt(this.field_3874 + this.field_3852, this.field_3854 + this.field_3869,
                this.field_3871 + this.field_3850, dim) == null
                || !SnowOcclusion.clearStep(this.field_3851, this.field_3874, this.field_3854, this.field_3871,
                this.field_3874 + this.field_3852, this.field_3854 + this.field_3869, this.field_3871 + this.field_3850)) {
            this.method_3085();
            return;
        }
        super.method_3070();
    }

    /**
     * Holds the sprite set once and passes it to every particle it creates.
     */
    public static class Factory implements class_707<class_2400> {
        private final class_4002 sprites;

        public Factory(class_4002 spriteSet) {
            this.sprites = spriteSet;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z, double vx, double vy, double vz) {
            return new StormParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
