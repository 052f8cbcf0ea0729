/*
 * Checks how ForestRoute validates its fields, how it decides that a step crosses its gate plane,
 * and how ForestStore saves and reloads routes. route() builds one valid gate. refused() applies a
 * single change to a fresh copy of it and returns the validation message, so each case differs
 * from a known-good route by one field. The store test writes into a temporary JSON file, then
 * breaks the file to show that a failed reload keeps the routes already loaded and makes save
 * throw.
 */
package dev.whiteout.forest;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.class_243;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForestRouteTest {
    /** A gate 5 wide and 5 high at z 0 (centre plane z 0.5), crossed southwards, exit 100 blocks south. */
    static ForestRoute route() {
        ForestRoute r = new ForestRoute();
        // x1 4 and x2 0 are given in reverse order, yet the box still spans x 0 to 4, five blocks
        // wide, as the crossing cases rely on; gateDz -100 mirrors the exit shift dz 100.
        r.id = "gate_1"; r.x1 = 4; r.x2 = 0; r.y1 = 64; r.y2 = 68; r.dz = 100; r.gateDz = -100;
        return r;
    }

    /**
     * Each call starts from a new route(), so one lambda's change never leaks into the next case;
     * assertThrows fails the test if validate accepts the change.
     */
    static String refused(Consumer<ForestRoute> change) {
        ForestRoute r = route();
        change.accept(r);
        return assertThrows(IllegalArgumentException.class, r::validate).getMessage();
    }

    @Test
    void validationRefusesBadNamesBoxesAndExitsTooCloseToTheEntrance() {
        route().validate();
        assertEquals("ID 1–64, имя 1–48 символов", refused(r -> r.id = "a b"));
        assertEquals("ID 1–64, имя 1–48 символов", refused(r -> r.name = "x".repeat(49)));
        assertEquals("Проверь измерение и направление", refused(r -> r.dimension = "Over World"));
        assertEquals("Неверные координаты перехода", refused(r -> r.dx = Double.NaN));
        // x1 64 with x2 0 makes a box 65 blocks wide, one past the 64 in the message.
        assertEquals("Проход: до 64×128×64 блоков", refused(r -> r.x1 = 64));
        // An exit moved only 3.9 blocks south is still too close to the entrance to count as
        // separate.
        assertEquals("Выход: вход и выход должны быть разделены", refused(r -> r.dz = 3.9));
        // Five blocks up still lands inside the entrance grown by two.
        assertEquals("Выход: вход и выход должны быть разделены", refused(r -> { r.dz = 0; r.dy = 5; }));
        // A line break in the dialogue ID is refused with the length message, not only an overlong
        // ID.
        assertEquals("ID реплики гейта: до 128 символов", refused(r -> r.blockedDialogue = "a\nb"));
        ForestRoute off = route();
        // With the gate return at 0 and both gate text fields null, validate passes and turns the
        // null dialogue into an empty string.
        off.gateDz = 0; off.blockedDialogue = null; off.gateCondition = null;
        off.validate();
        assertEquals("", off.blockedDialogue);
        // Once the gate is enabled, a return shift of one block fails the same separation rule as
        // the exit.
        assertEquals("Возврат гейта: вход и выход должны быть разделены", refused(r -> { r.gateEnabled = true; r.gateDz = 1; }));
    }

    @Test
    void onlyAForwardStepThroughThePlaneInsideTheBoxCrosses() {
        ForestRoute r = route();
        assertTrue(r.crosses(new class_243(2, 65, 0.2), new class_243(2, 65, 0.8)));
        assertTrue(r.crosses(new class_243(2, 65, 0.2), new class_243(2, 65, 0.5)), "landing on the plane");
        assertFalse(r.crosses(new class_243(2, 65, 0.8), new class_243(2, 65, 0.2)), "backwards");
        assertFalse(r.crosses(new class_243(2, 65, 0.5), new class_243(2, 65, 0.9)), "from the plane");
        assertFalse(r.crosses(new class_243(7, 65, 0.2), new class_243(7, 65, 0.8)), "beside the box");
        // From z -7.6 to 0.8 is 8.4 blocks, so the step is rejected as a jump even though it
        // passes the plane.
        assertFalse(r.crosses(new class_243(2, 65, -7.6), new class_243(2, 65, 0.8)), "a jump over 8 blocks");
        // The step starts at x -1, outside the box, but is at x 0 when it reaches z 0.5, so the
        // box is tested where the path meets the plane.
        assertTrue(r.crosses(new class_243(-1, 65, 0), new class_243(1, 65, 1)), "entering the box on the plane");
        r.direction = ForestRoute.Direction.NORTH;
        assertTrue(r.crosses(new class_243(2, 65, 0.8), new class_243(2, 65, 0.2)));
        r.direction = ForestRoute.Direction.EAST;
        // Facing east moves the plane to the middle of the x span, (0 + 4 + 1) / 2 = 2.5.
        assertTrue(r.crosses(new class_243(2.4, 65, 0.5), new class_243(2.6, 65, 0.5)), "plane at x 2.5");
        // A disabled route reports no crossing even for a step that crossed just above.
        r.enabled = false;
        assertFalse(r.crosses(new class_243(2.4, 65, 0.5), new class_243(2.6, 65, 0.5)));
    }

    @Test
    void storeRefusesBadDataAndABadFileKeepsTheOldDataAndBlocksSaving(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("whiteout-forest-loop.json");
        ForestStore store = new ForestStore(file);
        assertNull(store.error);
        // save is given a separate copy of the data, so store.data is compared against what save
        // accepted.
        ForestStore.Data data = store.data.copy();
        data.routes.add(route());
        data.routes.add(route());
        // Two routes with the ID gate_1 are refused as a duplicate.
        assertEquals("Повтор ID перехода", assertThrows(IllegalArgumentException.class, () -> store.save(data)).getMessage());
        data.routes.removeLast();
        // 161 is over the allowed preload distance, while 48 below is accepted.
        data.preloadDistance = 161;
        assertThrows(IllegalArgumentException.class, () -> store.save(data));
        data.preloadDistance = 48;
        store.save(data);
        assertTrue(Files.readString(file).contains("\"gate_1\""));
        // An empty file makes reload return false and set error, while the route loaded earlier
        // stays in data.
        Files.writeString(file, "");
        assertFalse(store.reload());
        assertEquals("Forest Loop: Пустой файл", store.error);
        assertEquals("gate_1", store.data.routes.getFirst().id);
        // While error is set, save throws IOException and the broken file stays as it is.
        assertThrows(IOException.class, () -> store.save(data));
        // A route given only id, x1 and dz is enough for a good reload, which also clears error.
        Files.writeString(file, "{\"routes\": [{\"id\": \"b\", \"x1\": 0, \"dz\": 9}]}");
        assertTrue(store.reload());
        assertNull(store.error);
        assertEquals("b", store.data.routes.getFirst().id);
    }
}
