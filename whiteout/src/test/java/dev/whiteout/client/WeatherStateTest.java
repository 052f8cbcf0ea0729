/*
 * Tests WeatherState.tick, which moves the fog, view distance and weather values shown in
 * WhiteoutClient and WeatherState a fixed fraction toward targets set by the zones around the
 * player. Zones come from Bridge.snapshot. The client is built once for all tests, and clear()
 * resets the snapshot and the static values before each test. tickAt moves the player along x at y
 * 64 and runs the given number of ticks.
 */
package dev.whiteout.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.whiteout.Store;
import dev.whiteout.Zone;

import java.nio.file.Path;

import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WeatherState smoothing toward the zones around the player, on a plain client of the stand-in. */
class WeatherStateTest {
    @TempDir static Path dir;
    private static class_310 client;

    @BeforeAll
    static void client() {
        MinecraftServer server = new MinecraftServer(dir);
        client = class_310.hostInit(server, server.hostJoin("Weather"));
    }

    @BeforeEach
    void clear() {
        // The starting values, no fog and view distance 256, are what the worked numbers below
        // begin from.
        Bridge.snapshot = new Store.Data();
        WeatherState.reset();
        WhiteoutClient.active = null;
        WhiteoutClient.fogAmount = 0;
        WhiteoutClient.viewDistance = 256;
    }

    /**
     * The zone sits at (x, 64) and is added to the snapshot. tickAt keeps the player at y 64 and z
     * 0.
     */
    private static Zone zone(double x, float radius, float fog, float visibility, float snow) {
        Zone zone = new Zone();
        zone.x = x; zone.y = 64; zone.radius = radius; zone.fog = fog; zone.visibility = visibility; zone.snow = snow;
        Bridge.snapshot.zones.add(zone);
        return zone;
    }

    private static void tickAt(double x, int ticks) {
        client.field_1724.method_5814(x, 64, 0);
        for (int i = 0; i < ticks; i++) WeatherState.tick(client);
    }

    @Test
    void entersByEdgeWeightThenFollowsTheZoneAndKeepsItTenTicksAfterLeaving() {
        Zone zone = zone(0, 20, .5f, 32, .4f);
        tickAt(17.5, 1);
        // Depth 2.5 of a transition of 5: weight 0.5, and each value moves a tenth (strength 8%) of the way.
        assertEquals(.025f, WhiteoutClient.fogAmount, 1e-6f);
        // The view target is 256 + (32 - 256) * 0.5 = 144, and a tenth of the way from 256 gives
        // 244.8.
        assertEquals(244.8f, WhiteoutClient.viewDistance, 1e-3f);
        assertEquals(.02f, WeatherState.snow, 1e-6f);
        assertEquals(.04f, WeatherState.strength, 1e-6f);
        assertSame(zone, WhiteoutClient.active);
        tickAt(0, 1);
        assertEquals(.025f + (.5f - .025f) * .1f, WhiteoutClient.fogAmount, 1e-6f, "inside, the full zone values are the target");
        tickAt(100, 10);
        assertSame(zone, WhiteoutClient.active, "ten ticks of grace");
        float fog = WhiteoutClient.fogAmount;
        // After the first two ticks fog is 0.025 + 0.0475 = 0.0725. It is higher still here, so
        // fog kept rising during the ten grace ticks.
        assertTrue(fog > .0725f);
        tickAt(100, 1);
        assertNull(WhiteoutClient.active);
        // Once the zone is dropped the target is 0, and one tick keeps nine tenths of the fog.
        assertEquals(fog * .9f, WhiteoutClient.fogAmount, 1e-6f);
    }

    @Test
    void blizzardForcesItsWeatherHandsOffToTheNextZoneAndShelterIsTheActiveZone() {
        Zone blizzard = zone(0, 10, .2f, 100, 0);
        blizzard.blizzard = true;
        Zone next = zone(30, 20, .6f, 40, 0);
        tickAt(0, 1);
        // At the blizzard's centre the targets are forced past its own fog of 0.2 and visibility
        // of 100: fog 0.94, view 9 and snow 1. Storm moves 8% of the way toward 1.
        assertEquals(.094f, WhiteoutClient.fogAmount, 1e-6f);
        assertEquals(256 - 247 * .1f, WhiteoutClient.viewDistance, 1e-3f);
        assertEquals(.1f, WeatherState.snow, 1e-6f);
        assertEquals(.08f, WeatherState.storm, 1e-6f);
        // Straight into the next zone at weight 0.5: the blend of both zones, not a fade from zero.
        tickAt(12.5, 1);
        // At x 12.5 the player is outside the blizzard and at weight 0.5 in the next zone. Fog
        // target 0.94 * 0.5 + 0.6 * 0.5 = 0.77 and storm target 0.5, each approached by its own
        // step.
        assertEquals(.094f + (.77f - .094f) * .1f, WhiteoutClient.fogAmount, 1e-6f);
        assertEquals(.08f + (.5f - .08f) * .08f, WeatherState.storm, 1e-6f);
        assertSame(next, WhiteoutClient.active);
        Zone shelter = zone(12.5, 5, 0, 256, 0);
        shelter.shelter = true;
        tickAt(12.5, 1);
        // The shelter zone around the player becomes active even though it lies inside the next
        // zone.
        assertSame(shelter, WhiteoutClient.active);
        assertEquals(.1f, WeatherState.shelter, 1e-6f);
        // A shelter sets the active zone and raises shelter by a tenth, but weatherAt still
        // reports the zone whose weather applies.
        assertSame(next, WeatherState.weatherAt(12.5, 64, 0, "minecraft:overworld"), "weather still comes from the zone");
    }
}
