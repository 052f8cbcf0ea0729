/*
 * Plays the mod through Game as a player would: it types commands, clicks widgets by their Russian
 * labels, ticks the world, then reads the frame text, the playing sounds or the files written.
 * Each zone test builds its zone at a different x so that earlier zones stay out of range. The
 * game is shared by the whole run, so tests end by closing screens or releasing keys.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Survival, gear, radio, music library and zone audio, run as a player runs them. */
class GearJobsTest {
    /** Gives a new item of that id and takes the hotbar slot that holds it in hand. */
    private static void inHand(String id) {
        Game.run("give " + id);
        // Reading each hotbar slot in turn also selects it, so the loop stops with the item in
        // hand.
        for (int slot = 1; slot <= 9; slot++) if (Game.text("slot " + slot).endsWith(" " + id)) return;
        fail("no hotbar slot holds " + id);
    }

    /** In creative at x 0.5 z, a new zone (a sphere of radius 20 around the player) in the zone editor, on that tab. */
    private static void newZone(int x, String tab) {
        // Releases keys that an earlier test may still hold before teleporting.
        Game.run("close", "release W", "release LEFT_CONTROL", "gamemode creative", "tp " + x + ".5 64 0.5");
        inHand("whiteout:meteoresonator");
        Game.run("use item", "click + Новая зона", "click Форма: ОТ → ДО (блоки)", "click " + tab);
    }

    /** Played and own volume of a sound that plays now. */
    private static float[] volume(String id) {
        // For example, 'sound whiteout:winter_wind 0.4 (own 0.5)' yields {0.4, 0.5}.
        Matcher m = Pattern.compile("sound " + id + " ([0-9.]+) \\(own ([0-9.]+)\\)").matcher(Game.text("sounds"));
        assertTrue(m.find(), id + " plays");
        return new float[] {Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2))};
    }

    /** How far the player gets in 10 ticks. */
    private static double walked() {
        // Compares the fourth space-separated field of the where output before and after 10 ticks.
        double from = Double.parseDouble(Game.text("where").split(" ")[3]);
        return Double.parseDouble(Game.text("tick 10", "where").split(" ")[3]) - from;
    }

    @Test
    void survivalOptionsAreStoredColdAndStaminaDrainExhaustionStopsSprintAndColdMufflesSounds() throws Exception {
        newZone(7000, "Холод");
        // A toggle's label shows its current value, so clicking the ДА one stores staminaEnabled
        // false and the НЕТ one stores true.
        Game.run("click Выносливость в мире: ДА");
        assertTrue(Game.read("world/whiteout-zones.json").contains("\"staminaEnabled\": false"));
        Game.run("click Выносливость в мире: НЕТ", "click Тест в креативе: НЕТ");
        String store = Game.read("world/whiteout-zones.json");
        assertTrue(store.contains("\"staminaEnabled\": true") && store.contains("\"creativeSurvivalTest\": true"), store);
        // Cold strength 1 and 300 survival ticks must show a nonzero cold percentage and drop the
        // wind's played volume below 99% of its own.
        Game.run("click Тест в креативе: ДА", "type " + Game.widget("Сила холода") + " 1", "click Сохранить", "close", "gamemode survival", "tick 300");
        assertTrue(Pattern.compile("Холод [1-9]\\d*%").matcher(Game.text("frame")).find());
        float[] wind = volume("whiteout:winter_wind");
        assertTrue(wind[0] < wind[1] * 0.99f, "cold muffles the wind");

        Game.run("hold W", "hold LEFT_CONTROL");
        // More than 2.5 blocks in 10 ticks counts as sprinting; after 320 more ticks the
        // exhaustion message shows and the same keys fall below that.
        assertTrue(walked() > 2.5, "sprinting");
        Game.run("tick 320");
        assertTrue(Game.text("frame").contains("Переведи дыхание"));
        assertTrue(walked() < 2.5, "exhausted, the sprint key no longer sprints");
        Game.run("release W", "release LEFT_CONTROL", "gamemode creative", "tick");
    }

    @Test
    void accessoryScreenEquipsReplacesTheBatteryDrainsChargeTogglesTheLampAndWipesTheGoggles() throws Exception {
        newZone(8000, "Погода");
        Game.run("type " + Game.widget("Снегопад") + " 1", "click Сильнейшая метель: НЕТ", "click Сохранить", "close", "gamemode survival",
                "give whiteout:headlamp", "give whiteout:goggles", "give whiteout:battery", "key H");
        assertTrue(Game.text("screen").contains("ПОЛЯРНОЕ СНАРЯЖЕНИЕ"));
        Game.run("click Фонарь: надеть / снять", "click Очки: надеть / снять");
        // Replacing writes a full 1200 charge to the zone store; a second replace fails because no
        // battery is left.
        assertTrue(Game.text("click Заменить батарейку").contains("Батарейка заменена: 100%"));
        assertTrue(Game.read("world/whiteout-zones.json").contains(": 1200"));
        assertTrue(Game.text("click Заменить батарейку").contains("Нужна батарейка в инвентаре."));
        Game.run("close", "tick 480");
        // 480 ticks at one unit per 20 ticks use 24 of 1200, which is 2%, so the charge reads 98%.
        assertTrue(Game.text("frame").contains("⚡ 98%"), "one unit of 1200 every 20 ticks");
        Game.run("key V", "tick 480");
        assertTrue(Game.text("frame").contains("⚡ 98%"), "a lamp switched off does not drain");
        // With the lamp back on, 2100 ticks frost the goggles; G and 20 more ticks clear them.
        Game.run("key V", "tick 2100");
        assertTrue(Game.text("frame").contains("Очки обмерзают — протри клавишей G"));
        Game.run("key G", "tick 20");
        assertFalse(Game.text("frame").contains("Очки обмерзают"));

        Game.run("gamemode creative", "key H");
        assertTrue(Game.text("click Креатив: переключить бесконечный заряд", "frame").contains("⚡ ∞"));
        // These clicks undo the infinite charge and take off both items, so later tests start
        // without them.
        Game.run("click Креатив: переключить бесконечный заряд", "click Фонарь: надеть / снять", "click Очки: надеть / снять", "close");
    }

    @Test
    void radioKeyOpensTheChannelsOfTheExampleFileAndSendsTypedMessagesButNoEmptyOne() throws Exception {
        Game.run("close");
        // Deleting radio.json and reloading makes the mod write the example file again, channels
        // included.
        Files.deleteIfExists(Path.of("config/whiteout/radio.json"));
        Game.run("reload");
        assertTrue(Game.read("config/whiteout/radio.json").contains("Лесная частота"));
        assertTrue(Game.text("key R", "screen").contains("146.2 · Аварийный канал"));
        String input = Game.widget("text field");
        // One message goes out with Передать and one with ENTER; both must appear in the frame.
        Game.run("click 146.2 · Аварийный канал", "type " + input + " jc2 приём", "click Передать", "type " + input + " jc2 второе", "press ENTER");
        String frame = Game.text("frame");
        assertTrue(frame.contains("jc2 приём") && frame.contains("jc2 второе"), frame);
        Game.run("click Передать");
        // Clicking Передать with the field now empty must leave the message lines unchanged.
        assertEquals(messages(frame), messages(Game.text("frame")), "an empty message is not sent");
        Game.run("close");
    }

    /**
     * Keeps only the lines that do not end in a space followed by a two-digit hh:mm time.
     */
    private static List<String> messages(String frame) { return frame.lines().filter(l -> !l.matches(".* \\d\\d:\\d\\d")).toList(); }

    @Test
    void libraryButtonOfTheSoundTabListsTheMusicSlots() {
        newZone(9000, "Звук");
        String library = Game.text("click Библиотека", "screen");
        assertTrue(library.contains("MusicLibraryScreen") && library.contains("1. Встроенный трек 1"), library);
        // The arrow reaches a page that lists slot 9, and Назад returns to the zone editor.
        assertTrue(Game.text("click →", "screen").contains("9. Встроенный трек 9"));
        assertTrue(Game.text("click Назад", "screen").contains("ZoneScreen"));
        Game.run("close");
    }

    @Test
    void zoneMusicWindAndAmbiencePlayInsideAMusicZoneVanillaMusicIsHeldBackAndATrackWithoutRepeatEndsForGood() {
        Game.run("close", "gamemode creative", "tp 10000.5 64 0.5", "tick 120");
        // Outside any zone, vanilla game music plays after 120 ticks; this is the baseline for the
        // held-back check.
        assertTrue(Game.text("sounds").contains("minecraft:music.game"));
        newZone(10000, "Звук");
        // After the Музыка setting is changed from нет, music slot 1 and the wind play while
        // vanilla music is held back.
        Game.run("click Музыка: нет", "click Сохранить", "tick 100");
        String sounds = Game.text("sounds");
        assertTrue(sounds.contains("whiteout:music_slot_1") && sounds.contains("whiteout:winter_wind"), sounds);
        assertFalse(sounds.contains("minecraft:music.game"), sounds);
        // The placeholder track lasts a second; with "Повтор" off its end completes the session, so it does not start again.
        Game.run("click Повтор: ДА", "click Сохранить", "close", "tick 100");
        assertFalse(Game.text("sounds").contains("music_slot_1"));
        // Thirty more ticks bring back neither the zone track nor vanilla music.
        sounds = Game.text("tick 30", "sounds");
        assertFalse(sounds.contains("music_slot_1") || sounds.contains("minecraft:music.game"), sounds);
        Game.run("close");
    }
}
