/*
 * Shows a short toast when the objective event serial in Bridge.snapshot changes, and asks Bridge
 * for a fresh snapshot every 200 ticks while the objective editor is not open. State is static and
 * shared by tick and render; reset clears it so the next tick adopts the current serial as its
 * baseline instead of toasting an old event. render only draws while toastTicks is positive,
 * fading out over the last 15 ticks.
 */
package dev.whiteout.client;

import dev.whiteout.ObjectiveRules;

import net.minecraft.class_310;
import net.minecraft.class_332;

/** Клиентский всплывающий тост для событий целей. */
public final class ObjectiveHud {
    private static long seenSerial = -1L;
    private static int toastTicks;
    private static int syncTicks;
    private static String header = "";
    private static String body = "";

    private ObjectiveHud() {}

    public static void reset() {
        seenSerial = -1L;
        toastTicks = 0;
        syncTicks = 0;
        header = "";
        body = "";
    }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null || client.method_1562() == null) return;
        // Because of short-circuiting, syncTicks only counts while the editor is closed, so
        // requests pause during editing.
        if (!(client.field_1755 instanceof ObjectiveEditorScreen) && ++syncTicks >= 200) {
            syncTicks = 0;
            Bridge.request();
        }
        long serial = Bridge.snapshot.objectiveEventSerial;
        // The first tick after reset records the serial without a toast, so an event that already
        // happened is not replayed.
        if (seenSerial < 0) { seenSerial = serial; return; }
        if (serial != seenSerial) {
            seenSerial = serial;
            String type = Bridge.snapshot.objectiveEventType;
            String id = Bridge.snapshot.objectiveEventId;
            ObjectiveRules.Objective objective = id == null ? null : Bridge.snapshot.objectives.get(id);
            // Unknown or hidden objectives still consume the serial but show nothing.
            if (objective != null && !objective.hidden) {
                header = switch (type) {
                    case "START" -> "Новая цель";
                    case "UPDATE" -> "Цель обновлена";
                    case "COMPLETE" -> "Цель выполнена";
                    case "FAIL" -> "Цель провалена";
                    default -> "";
                };
                body = Bridge.snapshot.objectiveEventText == null || Bridge.snapshot.objectiveEventText.isBlank()
                        ? objective.title : Bridge.snapshot.objectiveEventText;
                // An unrecognised event type leaves the header empty and starts no toast; a known
                // one shows for 90 ticks.
                if (!header.isEmpty()) toastTicks = 90;
            }
        }
        // Countdown holds while client.method_1493() returns true.
        if (toastTicks > 0 && !client.method_1493()) toastTicks--;
    }

    public static void render(class_332 graphics) {
        if (toastTicks <= 0) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1755 != null) return;
        // Caps the toast at 330 wide or 32 less than the scaled width, and the body is truncated
        // to fit inside it.
        int width = Math.min(330, graphics.method_51421() - 32);
        String translatedHeader = UiLanguage.tr(header);
        String line = client.field_1772.method_27523(body, width - 24);
        int height = 34;
        int boxWidth = Math.max(150, Math.min(width, Math.max(client.field_1772.method_1727(translatedHeader),
                client.field_1772.method_1727(line)) + 24));
        int x = (graphics.method_51421() - boxWidth) / 2;
        int y = 34;
        // Fades during the last 15 ticks: 14 gives alpha 238 and 1 gives 17; 15 or more stays
        // fully opaque.
        int alpha = toastTicks < 15 ? Math.max(0, toastTicks * 17) : 255;
        // Alpha goes into the top byte over a fixed RGB, so all three colours fade together.
        int bg = (alpha << 24) | 0x101719;
        int fg = (alpha << 24) | 0xE8F3EF;
        int sub = (alpha << 24) | 0xB8CBC4;
        graphics.method_25294(x, y, x + boxWidth, y + height, bg);
        graphics.method_25300(client.field_1772, translatedHeader, graphics.method_51421() / 2, y + 6, fg);
        graphics.method_25300(client.field_1772, line, graphics.method_51421() / 2, y + 19, sub);
    }
}
