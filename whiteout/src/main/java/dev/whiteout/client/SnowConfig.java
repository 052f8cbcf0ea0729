/*
 * Holds fixed numeric settings for the snow: grid sizes, an instance limit, cell size, map width,
 * roof columns per tick, calm and storm fall and wind speeds, flake radii and opacity, in a class
 * that cannot be instantiated.
 */
package dev.whiteout.client;

public final class SnowConfig {
    public static final int GRID_X = 24;
    public static final int GRID_Y = 12;
    public static final int GRID_Z = 24;
    public static final int MAX_INSTANCES = 32000;
    public static final double CELL_SIZE = 2.45;
    public static final int MAP_WIDTH = 64;
    public static final int ROOF_COLUMNS_PER_TICK = 128;
    public static final float BASE_FALL_SPEED = 2.1f;
    public static final float STORM_FALL_SPEED = 3.4f;
    public static final float BASE_WIND_SPEED = 0.50f;
    public static final float STORM_WIND_SPEED = 3.30f;
    public static final float FLAKE_RADIUS = 0.027f;
    public static final float STORM_RADIUS = 0.065f;
    public static final float OPACITY = 0.63f;

    private SnowConfig() {
    }
}
