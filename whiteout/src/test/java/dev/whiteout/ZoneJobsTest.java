/*
 * Drives the meteoresonator's zone editor in the running game through Game.run and Game.text
 * command lists, then checks both the returned screen text and the saved
 * world/whiteout-zones.json. The helpers build on each other: hold equips the item, newZone opens
 * the editor and saves a named zone, at finds a widget index on the listed screen, and set retypes
 * a field by that index. The tests share one world, so each test works at its own x coordinate and
 * deletes its zone before it ends.
 */
package dev.whiteout;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The zone editor the meteoresonator opens, its scare events and its boundaries. */
class ZoneJobsTest {
    /** Puts a meteoresonator in the hand, in creative, with no screen open. */
    static void hold() {
        Game.run("close", "gamemode creative", "give whiteout:meteoresonator");
        // Each slot command selects that hotbar slot and reports its item. The condition does the
        // work and the body is empty, so the loop stops with the meteoresonator's slot selected,
        // or after slot 9.
        for (int slot = 1; slot <= 9 && !Game.text("slot " + slot).contains("meteoresonator"); slot++) { }
    }

    /** Opens the editor at x 70 z with a new sphere zone of that name, saved. */
    static void newZone(int x, int z, String name) {
        hold();
        // The zone is made at the player's position after the teleport, then saved under the given
        // name.
        Game.run("tp " + x + " 70 " + z, "use item", "click + Новая зона", "click Форма: ОТ → ДО (блоки)");
        set("Имя", name);
        assertTrue(Game.text("click Сохранить").contains("Зона сохранена: " + name));
    }

    /** The index of the widget whose listed label ends with that text. */
    static int at(String label) {
        String screen = Game.text("screen");
        // The screen dump lists one widget per line, starting with its index and ending with its
        // quoted label. Matching the closing quote makes the text end the whole label.
        for (String line : screen.split("\n")) if (line.endsWith(label + "\"")) return Integer.parseInt(line.trim().split(" ")[0]);
        throw new AssertionError(label + " is not on\n" + screen);
    }

    /** Clears the text field with that caption and types the text, as a player does. */
    static void set(String caption, String text) {
        int i = at("(" + caption + ")");
        // Key 0 focuses the field and keys 1–24 erase up to 24 old characters before key 25 types.
        // Longer existing text would keep its start.
        String[] keys = new String[26];
        Arrays.fill(keys, "press BACKSPACE");
        keys[0] = "click " + i;
        keys[25] = "type " + i + " " + text;
        Game.run(keys);
    }

    /** The zone of that name in the world file, or null. */
    static JsonObject zone(String name) throws Exception {
        JsonObject data = JsonParser.parseString(Game.read("world/whiteout-zones.json")).getAsJsonObject();
        // Linear search by the name field; the first match wins.
        for (JsonElement z : data.getAsJsonArray("zones")) if (z.getAsJsonObject().get("name").getAsString().equals(name)) return z.getAsJsonObject();
        return null;
    }

    static boolean completed(String key) throws Exception {
        // A plain substring check of the whole file for the quoted key, not a lookup in a
        // particular JSON field.
        return Game.read("world/whiteout-zones.json").contains("\"" + key + "\"");
    }

    @Test
    void meteoresonatorEditorSavesTeleportsCutsAndDeletesAZone() throws Exception {
        hold();
        String out = Game.text("gamemode survival", "use item", "screen");
        // In survival, using the item only prints a notice and opens no screen.
        assertTrue(out.contains("Метеорезонатор доступен только в креативе.") && out.contains("screen: none"), out);
        newZone(3000, 3000, "EditorZone");
        set("Радиус 1–100", "0");
        // A radius of 0 is outside 1–100, so saving shows the range error instead.
        assertTrue(Game.text("click Сохранить", "frame").contains("Проверь числа и диапазоны."));
        set("Радиус 1–100", "6");
        // Paging the zone list keeps the typed radius.
        assertTrue(Game.text("click ←", "screen").contains("\"6.0 (Радиус 1–100)\""));
        assertTrue(Game.text("click Сохранить").contains("Зона сохранена: EditorZone"));
        assertEquals(6, zone("EditorZone").get("radius").getAsDouble());
        out = Game.text("tp 3100 70 3000", "click Переместиться в зону", "tick", "where");
        // The teleport lands on the centre of block 3000 70 3000, hence the .50 coordinates.
        assertTrue(out.contains("Перемещение в зону: EditorZone") && out.contains("at 3000.50 70.50 3000.50"), out);
        // The cut is added at the player's position, 3002 71 3003, which shows up as the cut's x1
        // and z2.
        out = Game.text("tp 3002 71 3003", "click Погода", "click Вырезы: 0", "click + Вырезать участок", "click Сохранить вырезы", "screen");
        assertTrue(out.contains("Зона сохранена: EditorZone") && out.contains("\"Вырезы: 1\""), out);
        JsonObject cut = zone("EditorZone").getAsJsonArray("exclusions").get(0).getAsJsonObject();
        assertEquals(3002, cut.get("x1").getAsDouble());
        assertEquals(3003, cut.get("z2").getAsDouble());
        // Deleting needs the second, confirming click.
        assertTrue(Game.text("click Удалить", "click Точно удалить?", "close").contains("Зона удалена"));
        assertNull(zone("EditorZone"));
    }

    @Test
    void scareEventsAreSetTestedRolledCommittedAndReset() throws Exception {
        newZone(3300, 3000, "ScareZone");
        Game.run("click Жуть", "click Тип зоны: ОБЫЧНАЯ");
        set("Интервал звуков 5–600 с", "7");
        // The delay is then set to 0, and the chance field is typed 1, which is saved as 1.0.
        Game.run("click Глаза", "click Глаза: моя позиция", "click Событ.", "click Событие: ВЫКЛ", "click Once: НЕТ");
        set("Задержка 0–3600 с", "0");
        Game.run("type " + at("Шанс: 50%") + " 1");
        assertTrue(Game.text("click Сохранить").contains("Зона сохранена: ScareZone"));
        JsonObject zone = zone("ScareZone"), branch = zone.getAsJsonObject("branch");
        assertTrue(zone.get("eerie").getAsBoolean() && zone.get("lightFixed").getAsBoolean());
        assertEquals(7, zone.get("eerieInterval").getAsInt());
        assertTrue(branch.get("enabled").getAsBoolean() && branch.get("once").getAsBoolean());
        assertEquals(1.0, branch.get("chance").getAsDouble());
        // The committed event is stored under the zone id followed by ":0".
        String key = zone.get("id").getAsString() + ":0";
        // The test closes the editor; the next tick rolls the event in the zone and commits it.
        String out = Game.text("click Проверить сейчас", "sounds", "screen");
        assertTrue(out.contains("Проверка: событие запущено") && out.contains("whiteout:branch_snap") && out.contains("screen: none"), out);
        // Testing the event does not commit it. The commit appears only after the game ticks.
        assertFalse(completed(key));
        Game.run("tick 2");
        assertTrue(completed(key));
        out = Game.text("use item", "click ScareZone", "click Глаза", "click Проверить глаза");
        assertTrue(out.contains("Проверка: событие запущено"), out);
        out = Game.text("use item", "click ScareZone", "click Событ.", "click Сброс событий");
        // Resetting the events removes the committed key from the file again.
        assertTrue(out.contains("События зоны сброшены") && !completed(key), out);
        Game.run("click Удалить", "click Точно удалить?", "close");
    }

    @Test
    void boundaryToggleAndCutEditorMarkZonesForTheBoundaryView() throws Exception {
        newZone(3500, 3000, "BorderZone");
        // A new zone starts with showBoundary false. Saving the cut editor turns it on, and the
        // boundary button turns it off again.
        assertFalse(zone("BorderZone").get("showBoundary").getAsBoolean());
        Game.run("click Погода", "click Вырезы: 0");
        assertTrue(Game.text("click Сохранить вырезы").contains("Зона сохранена: BorderZone"));
        assertTrue(zone("BorderZone").get("showBoundary").getAsBoolean());
        String out = Game.text("click Границы: ВКЛ", "click Сохранить", "screen");
        // After the toggle, the button shows the opposite state from the one that was clicked.
        assertTrue(out.contains("\"Границы: ВЫКЛ\""), out);
        assertFalse(zone("BorderZone").get("showBoundary").getAsBoolean());
        Game.run("click Удалить", "click Точно удалить?", "close");
    }
}
