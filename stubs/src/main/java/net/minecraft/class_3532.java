// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

public final class class_3532 {
    public static int method_15340(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float method_15363(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double method_15350(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    /**
     * This stub uses exact Math.sin, while Minecraft's MathHelper reads a lookup table, so results
     * differ slightly.
     */
    public static float method_15374(float v) { return (float) Math.sin(v); }
    public static float method_15362(float v) { return (float) Math.cos(v); }
    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static float method_15393(float deg) { float d = deg % 360f; if (d >= 180f) d -= 360f; if (d < -180f) d += 360f; return d; }
    public static double method_16436(double t, double a, double b) { return a + t * (b - a); }
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }

    private class_3532() {
    }
}
