/*
 * Exercises the client side through game commands: winter zone effects checked in screenshots,
 * winter-themed menus, the headlamp model, the audio trace, the UI language switch, and resource
 * reloads. The screenshot tests call assumeDisplay first and are skipped without a display. Pixel
 * positions assume frames 854 pixels wide and 480 high. Each test creates and then removes its own
 * zone, config file or system property so that later tests see the game as it was.
 */
package dev.whiteout.client;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dev.whiteout.Game;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Winter atmosphere, menus, gear on players, audio diagnostics, UI language, reloads. */
class AtmosphereJobsTest {
    /** The GL tests need a display (xvfb-run in CI); without one they are skipped. */
    private static void assumeDisplay() {
        String display = System.getenv("DISPLAY");
        assumeTrue(display != null && !display.isBlank(), "no display: GL test skipped");
    }

    private static BufferedImage shot(String name) throws Exception {
        // Renders a frame and saves it under that name. Any GL error, general error or
        // missing-effect message fails the test before the image is loaded.
        String out = Game.text("frame", "shot " + name);
        assertFalse(out.contains("[gl error]") || out.contains("[error]") || out.contains("эффект фонаря недоступен"), out);
        return ImageIO.read(new File(name));
    }

    /**
     * Adds the three colour channels into one brightness value from 0 to 765.
     */
    private static int sum(int rgb) { return (rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF); }

    /** The sky colour at the top of a shot: the darkest pixel of its top row (snow flakes are lighter). */
    private static int sky(BufferedImage image) {
        int sky = image.getRGB(0, 4);
        // Takes the darkest pixel across row 4, so that light flakes do not decide the sky colour.
        for (int x = 0; x < 854; x++) if (sum(image.getRGB(x, 4)) < sum(sky)) sky = image.getRGB(x, 4);
        return sky;
    }

    @Test
    void winterZoneBringsHazeSnowAndFootprintsOnScreen() throws Exception {
        assumeDisplay();
        Game.run("close", "gamemode creative", "clear", "slot 1", "tp 4000.5 64 4000.5", "tick 20");
        BufferedImage clear = shot("atmo-clear.png");
        // A weather zone around the place, made in the meteoresonator's editor.
        Game.run("give whiteout:meteoresonator", "use item", "click + Новая зона");
        // Typing without clearing first appends to the name field's default text, so the zone is
        // saved as "Зона_atmo". The two corners are taken from player positions 3970 40 3970 and
        // 4030 100 4030.
        Game.run("type " + Game.widget("(Имя)") + " _atmo", "tp 3970 40 3970", "click Угол 1: я",
                "tp 4030 100 4030", "click Угол 2: я", "tp 4000.5 64 4000.5");
        assertTrue(Game.text("click Сохранить").contains("Зона сохранена: Зона_atmo"));
        Game.run("close");
        // Walking back over snow leaves prints ahead of the view (the player faces +Z).
        List<String> walk = new ArrayList<>();
        for (int z = 4000; z <= 4014; z++) walk.add("setblock 4000 63 " + z + " minecraft:snow_block");
        // Steps back from z 4014 to 4000, one block per tick, over the snow laid in the line
        // before.
        for (int z = 4014; z >= 4000; z--) { walk.add("tp 4000.5 64 " + z + ".5"); walk.add("tick"); }
        Game.run(walk.toArray(String[]::new));
        Game.run("tick 40");
        assertTrue(Game.text("frame").contains("Whiteout · Зона_atmo"));
        BufferedImage zone = shot("atmo-zone.png");
        // WinterEffect's pass hazes the sky toward snow white as WeatherState follows the zone's fog.
        int clearSky = sky(clear), zoneSky = sky(zone);
        // The zone's haze must raise the sky's red channel by at least 5 over the clear shot.
        assertTrue((zoneSky >> 16 & 0xFF) >= (clearSky >> 16 & 0xFF) + 5, Integer.toHexString(clearSky) + " -> " + Integer.toHexString(zoneSky));
        int sky = sum(zoneSky), prints = 0, flakes = 0;
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 854; x++) {
                int s = sum(zone.getRGB(x, y));
                // Footprints are pixels in the lower middle strip, rows 261–479 and columns
                // 381–473, that are more than 150 darker than the sky. Flakes are any pixels more
                // than 20 brighter.
                if (y > 260 && x > 380 && x < 474 && s < sky - 150) prints++;
                if (s > sky + 20) flakes++;
            }
        assertTrue(prints > 30, "footprints: " + prints);
        assertTrue(flakes > 30, "snow flakes: " + flakes);
        // The zone goes again (its list button may be on a later page).
        Game.run("use item");
        // Pages forward at most nine times until the zone's button is listed.
        for (int page = 0; page < 9 && !Game.text("screen").contains("\"Зона_atmo\""); page++) Game.run("click →");
        Game.run("click Зона_atmo", "click Удалить", "click Точно удалить?", "close", "tp 0.5 64 0.5", "tick 15");
        assertFalse(Game.read("world/whiteout-zones.json").contains("Зона_atmo"));
    }

    @Test
    void titleAndPauseMenusAreWinterThemed() throws Exception {
        String out = Game.text("close", "title", "frame");
        assertTrue(out.contains("WHITEOUT") && out.contains("Б Е Л А Я   М Г Л А") && out.contains("СИГНАЛ ПОТЕРЯН"), out);
        Game.run("close");
        out = Game.text("press ESCAPE", "frame");
        assertTrue(out.contains("ПАУЗА") && out.contains("С Н А Р У Ж И   В С Ё   Е Щ Ё   М Е Т Е Л Ь"), out);
        assertTrue(Game.text("click Цели", "screen").contains("ObjectivesScreen \"Цели\""));
        Game.run("close", "close");
    }

    @Test
    void buttonsOfMenusAndModScreensAreDrawnInTheWinterTheme() throws Exception {
        assumeDisplay();
        Game.run("close", "title");
        BufferedImage title = shot("atmo-title.png");
        Game.run("close", "gamemode creative", "clear", "slot 1", "give whiteout:meteoresonator", "use item");
        BufferedImage zones = shot("atmo-zones.png");
        Game.run("close");
        // The stand-in draws a plain button grey (#6F6F6F); the themes draw dark blue ones.
        for (int rgb : new int[] {title.getRGB(427, 236), zones.getRGB(148, 52)}) {
            int r = rgb >> 16 & 0xFF, b = rgb & 0xFF;
            // A button must be bluer than it is red, with red under 80. Grey #6F6F6F fails both,
            // since red and blue are each 111.
            assertTrue(b > r && r < 80, Integer.toHexString(rgb));
        }
    }

    @Test
    void headlampIsDrawnOnAPlayerWhoWearsIt() {
        Game.run("close", "clear", "slot 1", "give whiteout:headlamp", "use item");
        String equip = Game.text("screen");
        assertTrue(equip.contains("Фонарь: надеть / снять"), equip);
        Game.run("click Фонарь: надеть / снять", "close", "tick 2");
        // The worn lamp draws no model in first person, while the F5 view lists its strap and lens
        // models.
        assertFalse(Game.text("frame").contains("model "), "hidden in first person");
        String out = Game.text("key F5", "frame");
        // Two more F5 presses bring the view back round to first person before the lamp is taken
        // off.
        Game.run("key F5", "key F5", "use item", "click Фонарь: надеть / снять", "close", "tick 2");
        assertTrue(out.contains("model strap entity_cutout(whiteout:textures/entity/headlamp.png)") && out.contains("model lens "), out);
        assertFalse(Game.text("key F5", "frame", "key F5", "key F5").contains("model "), "taken off");
    }

    @Test
    void diagnosticsLogTheAudioStateEveryHundredTicksIntoTheTrace() throws Exception {
        Path trace = Path.of("atmo-audio.txt");
        Files.deleteIfExists(trace);
        // Both properties are set only around these 100 ticks and cleared in finally, so later
        // tests do not write to the trace.
        System.setProperty("whiteout.diagnostics", "true");
        System.setProperty("whiteout.audioTrace", trace.toString());
        try {
            Game.run("close", "tick 100");
        } finally {
            System.clearProperty("whiteout.diagnostics");
            System.clearProperty("whiteout.audioTrace");
        }
        List<String> lines = Files.readAllLines(trace);
        // Exactly one line after 100 ticks, and still one after another 100 ticks with diagnostics
        // off.
        assertEquals(1, lines.size(), lines.toString());
        assertTrue(lines.getFirst().matches("\\S+ x=\\S+ music=(true|false), wind=.*, cold=.*, stamina=.*"), lines.getFirst());
        Game.run("tick 100");
        assertEquals(1, Files.readAllLines(trace).size(), "off again");
    }

    @Test
    void languageButtonSwitchesTheLabelsAndIsSaved() throws Exception {
        Game.run("close", "gamemode creative", "clear", "slot 1", "give whiteout:meteoresonator", "use item");
        String out = Game.text("click Translate to English", "screen");
        assertTrue(out.contains("\"Русский интерфейс\"") && out.contains("\"+ New zone\"") && out.contains("\"Close\""), out);
        // Each switch is written to config/whiteout/ui-language.txt as "en" or "ru".
        assertEquals("en", Game.read("config/whiteout/ui-language.txt").trim());
        out = Game.text("click Русский интерфейс", "screen");
        assertTrue(out.contains("\"Translate to English\"") && out.contains("\"+ Новая зона\""), out);
        assertEquals("ru", Game.read("config/whiteout/ui-language.txt").trim());
        Game.run("close");
    }

    @Test
    void resourceReloadRereadsRadioChannelsAndScenes() throws Exception {
        Path radio = Path.of("config/whiteout/radio.json"), scene = Path.of("config/whiteout/cutscenes/atmo_scene.json");
        Game.run("close", "gamemode creative", "reload");
        // Keeps the real radio file's contents so that finally can put them back.
        String channels = Files.readString(radio);
        Files.writeString(radio, "{\"channels\":{\"99.9\":{\"name\":\"Частота_atmo\",\"messages\":[]}}}");
        Files.writeString(scene, "{\"id\":\"atmo_scene\"}");
        try {
            // Before the reload, neither the radio screen nor the scene screen shows the new
            // files.
            assertFalse(Game.text("key R", "screen", "close", "key F7", "screen", "close").contains("atmo"));
            String out = Game.text("reload", "key R", "screen", "close", "key F7", "screen", "close");
            assertTrue(out.contains("\"99.9 · Частота_atmo\"") && out.contains("atmo_scene"), out);
        } finally {
            // Restores the radio file, removes the test scene and reloads, even if the assertions
            // failed.
            Files.writeString(radio, channels);
            Files.delete(scene);
            Game.run("reload");
        }
    }
}
