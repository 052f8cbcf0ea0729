/*
 * Defines a route: a block-aligned trigger box that has a facing direction and a destination
 * offset. Crossing the box's centre plane in the facing direction sends the player to position
 * plus offset. When the gate is enabled and its condition fails, the player goes to position plus
 * the gate offset instead. validate rejects bad IDs, names, coordinates, oversized boxes and
 * destinations that are out of bounds or too close, and it fills null gate fields with defaults.
 */
package dev.whiteout.forest;

import dev.whiteout.StoryRules;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;

public final class ForestRoute {
    public enum Direction { NORTH, SOUTH, WEST, EAST }

    public String id = UUID.randomUUID().toString();
    public String name = "Переход";
    public String dimension = "minecraft:overworld";
    public boolean enabled = true;
    public double x1, y1, z1, x2, y2, z2, dx, dy, dz;
    public Direction direction = Direction.SOUTH;
    public boolean gateEnabled = false;
    public StoryRules.Condition gateCondition = new StoryRules.Condition();
    public double gateDx, gateDy, gateDz;
    public String blockedDialogue = "";

    /**
     * Corners can be given in any order. Each is floored, and 1 is added to the maxima so both
     * corner blocks are covered; x1 = 5.7 and x2 = 2 give x 2..6.
     */
    public class_238 box() {
        return new class_238(Math.floor(Math.min(x1, x2)), Math.floor(Math.min(y1, y2)), Math.floor(Math.min(z1, z2)),
                Math.floor(Math.max(x1, x2)) + 1, Math.floor(Math.max(y1, y2)) + 1, Math.floor(Math.max(z1, z2)) + 1);
    }

    public class_243 offset() { return new class_243(dx, dy, dz); }
    public class_243 gateOffset() { return new class_243(gateDx, gateDy, gateDz); }

    public class_243 target(class_243 position) { return position.method_1019(offset()); }
    public class_243 gateTarget(class_243 position) { return position.method_1019(gateOffset()); }

    public boolean gateBlocked(Map<String, StoryRules.Value> variables) { return gateEnabled && !gateCondition.test(variables); }
    public class_243 targetFor(class_243 position, Map<String, StoryRules.Value> variables) { return gateBlocked(variables) ? gateTarget(position) : target(position); }

    /**
     * Signed distance from the box centre along the direction: negative before the plane, positive
     * past it. For SOUTH with centre z 10.5, z 9 gives -1.5.
     */
    public double side(class_243 p) {
        class_243 c = box().method_1005();
        return switch (direction) {
            case NORTH -> c.field_1350 - p.field_1350;
            case SOUTH -> p.field_1350 - c.field_1350;
            case WEST -> c.field_1352 - p.field_1352;
            case EAST -> p.field_1352 - c.field_1352;
        };
    }

    public boolean crosses(class_243 before, class_243 after) {
        // Moves longer than 8 blocks (squared 64) never count, so teleports and other jumps are
        // ignored.
        if (!enabled || before == null || before.method_1025(after) > 8.0 * 8.0) return false;
        double a = side(before), b = side(after);
        // before must be strictly behind the plane and after at or past it, with at least 1e-5
        // progress, which also avoids division by zero.
        if (a >= 0 || b < 0 || b - a < 1.0E-5) return false;
        // Interpolates to the plane; a = -0.4 and b = 0.6 give fraction 0.4. The hit point must
        // lie inside the box.
        class_243 hit = before.method_35590(after, -a / (b - a));
        return box().method_1006(hit);
    }

    /**
     * Per-axis gap outside the box, squared and summed; it is 0 anywhere inside the box.
     */
    public double distanceSquared(class_243 p) {
        class_238 b = box();
        double x = Math.max(0, Math.max(b.field_1323 - p.field_1352, p.field_1352 - b.field_1320));
        double y = Math.max(0, Math.max(b.field_1322 - p.field_1351, p.field_1351 - b.field_1325));
        double z = Math.max(0, Math.max(b.field_1321 - p.field_1350, p.field_1350 - b.field_1324));
        return x * x + y * y + z * z;
    }

    public void validate() {
        if (id == null || !id.matches("[\\p{L}\\p{N}_-]{1,64}") ||
                name == null || name.isBlank() || name.length() > 48) throw new IllegalArgumentException("ID 1–64, имя 1–48 символов");
        if (dimension == null || class_2960.method_12829(dimension) == null || direction == null)
            throw new IllegalArgumentException("Проверь измерение и направление");
        // Every coordinate and offset must be finite and within 29,999,000.
        for (double value : new double[]{x1, y1, z1, x2, y2, z2, dx, dy, dz, gateDx, gateDy, gateDz}) {
            if (!Double.isFinite(value) || Math.abs(value) > 29_999_000D)
                throw new IllegalArgumentException("Неверные координаты перехода");
        }
        class_238 b = box();
        // The three box extents are limited to 64, 64 and 128 blocks.
        if (b.method_17939() > 64 || b.method_17941() > 64 || b.method_17940() > 128)
            throw new IllegalArgumentException("Проход: до 64×128×64 блоков");
        validateDestination(b, offset(), "Выход");
        // Null gate fields are replaced only after the coordinate checks pass. The gate condition
        // and gate destination are validated only when the gate is enabled.
        if (gateCondition == null) gateCondition = new StoryRules.Condition();
        if (blockedDialogue == null) blockedDialogue = "";
        if (blockedDialogue.length() > 128 || blockedDialogue.indexOf('\n') >= 0 || blockedDialogue.indexOf('\r') >= 0)
            throw new IllegalArgumentException("ID реплики гейта: до 128 символов");
        if (gateEnabled) {
            gateCondition.validate();
            validateDestination(b, gateOffset(), "Возврат гейта");
        }
    }

    /**
     * The entrance box is shifted by the offset. Horizontal bounds are ±29,999,000 and vertical
     * bounds ±2,000,000. The offset must be at least 4 blocks long (squared 16), and the shifted
     * box must not touch the entrance grown by 2, so an arrival cannot land back inside the
     * trigger.
     */
    private static void validateDestination(class_238 b, class_243 offset, String label) {
        class_238 d = b.method_997(offset);
        if (Math.abs(d.field_1323) > 29_999_000 || Math.abs(d.field_1320) > 29_999_000 ||
                Math.abs(d.field_1321) > 29_999_000 || Math.abs(d.field_1324) > 29_999_000 ||
                Math.abs(d.field_1322) > 2_000_000 || Math.abs(d.field_1325) > 2_000_000)
            throw new IllegalArgumentException(label + " вне границ мира");
        if (offset.method_1027() < 16 || b.method_1014(2).method_994(d))
            throw new IllegalArgumentException(label + ": вход и выход должны быть разделены");
    }
}
