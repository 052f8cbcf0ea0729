/*
 * Main editing screen for one director scene. It picks a scene from DirectorLibrary and shows its
 * ID, length and a cursor as text fields in seconds, while the scene and cursor are stored in
 * ticks at 20 per second. It also draws a clickable timeline of camera keys and events. Buttons
 * first read the fields through saveCursorOnly or saveFields, so typed values reach the shared
 * scene before keys are edited, playback starts or a sub-screen opens. Sub-screens get this screen
 * and the same scene object, and the event editor returns its result through refreshFrom.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;

import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DirectorEditorScreen extends class_437 {
    private final class_437 parent;
    private DirectorScene scene;
    private class_342 sceneId;
    private class_342 duration;
    private class_342 cursor;
    /**
     * Cursor position in ticks. When it is read from the text field or set through refreshFrom, it
     * is clamped to 0..max(1, durationTicks).
     */
    private int cursorTick;
    /**
     * The timeline box is recorded during layout so that click hit-testing and drawTimeline use
     * the same rectangle, which is always 62 pixels tall.
     */
    private int timelineX;
    private int timelineY;
    private int timelineW;

    public DirectorEditorScreen() { this(null, null); }
    public DirectorEditorScreen(class_437 parent, String sceneId) {
        super(UiLanguage.text("Whiteout Director"));
        this.parent = parent;
        DirectorScene requested = sceneId == null ? null : DirectorLibrary.get(sceneId);
        // The requested ID wins if the library has it; otherwise the first stored scene is used,
        // and only an empty library creates a scene named "scene".
        this.scene = requested != null ? requested : DirectorLibrary.all().stream().findFirst()
                .orElseGet(() -> DirectorLibrary.getOrCreate("scene"));
        this.cursorTick = 0;
    }

    @Override
    protected void method_25426() {
        // Layout example: a width of 500 gives panel 476, x 12 and col (476-16)/3 = 153, so three
        // columns with 8-pixel gaps fill the panel exactly.
        int panel = Math.min(720, field_22789 - 24);
        int x = (field_22789 - panel) / 2;
        int top = 20;
        int col = (panel - 16) / 3;
        sceneId = field(x, top + 20, col, "Scene ID", scene.id);
        // Ticks are shown as seconds with one decimal, for example 200 ticks → "10.0".
        duration = field(x + col + 8, top + 20, col, "Duration", String.format(Locale.ROOT, "%.1f", scene.durationTicks / 20F));
        cursor = field(x + (col + 8) * 2, top + 20, col, "Cursor", String.format(Locale.ROOT, "%.2f", cursorTick / 20F));
        method_37063(class_4185.method_46430(UiLanguage.text("Загрузить / создать"), b -> loadScene()).method_46434(x, top + 46, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Сохранить"), b -> saveFields()).method_46434(x + col + 8, top + 46, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Перезагрузить JSON"), b -> { DirectorLibrary.load(); loadScene(); }).method_46434(x + (col + 8) * 2, top + 46, col, 20).method_46431());

        method_37063(class_4185.method_46430(UiLanguage.text("+ Ключ камеры здесь"), b -> addCameraKey()).method_46434(x, top + 70, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Удалить ближний ключ"), b -> deleteNearestKey()).method_46434(x + col + 8, top + 70, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("+ Событие"), b -> openEventEditor()).method_46434(x + (col + 8) * 2, top + 70, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("▶ Проиграть"), b -> {
            // Playback starts only if the fields were saved, and this screen is closed before the
            // scene plays.
            if (saveFields()) { field_22787.method_1507(null); DirectorPlayer.play(scene); }
        }).method_46434(x, top + 94, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("■ Стоп"), b -> DirectorPlayer.stop(true)).method_46434(x + col + 8, top + 94, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Поставить курсор = сейчас"), b -> setCursorFromRuntime()).method_46434(x + (col + 8) * 2, top + 94, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Туман / видимость катсцены"), b -> {
            if (saveFields()) field_22787.method_1507(new DirectorVisualScreen(this, scene));
        }).method_46434(x, top + 118, col, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Director 2 · запись / LookAt / актёры"), b -> {
            if (saveFields()) field_22787.method_1507(new DirectorToolsScreen(this, scene, cursorTick));
        }).method_46434(x + col + 8, top + 118, panel - col - 8, 20).method_46431());
        // drawTimeline and method_25402 read these values, so they are refreshed on every layout
        // pass.
        timelineX = x; timelineY = top + 158; timelineW = panel;
    }

    private class_342 field(int x, int y, int w, String label, String text) {
        class_342 f = new class_342(field_22793, x, y, w, 20, UiLanguage.text(label));
        // Input is limited to 96 characters, and the widget is registered so it renders and takes
        // input.
        f.method_1880(96); f.method_1852(text); method_37063(f); return f;
    }

    /**
     * Switches to the scene named in the ID field and creates it if missing. The edited duration
     * text is not written to the current scene, because the rebuild refills the fields from the
     * loaded scene.
     */
    private void loadScene() {
        saveCursorOnly();
        String id = sceneId.method_1882().trim();
        scene = DirectorLibrary.getOrCreate(id);
        // The old cursor carries over but is capped at the new scene's length, for example cursor
        // 300 with a 200-tick scene → 200.
        refreshFrom(scene, Math.min(cursorTick, scene.durationTicks));
        rebuildEditor();
    }

    private void rebuildEditor() {
        // This clears all widgets and re-runs layout, so every field is recreated from the current
        // scene and cursorTick.
        method_37067();
        method_25426();
    }

    private boolean saveFields() {
        // The cursor is clamped against the duration held before the field is parsed below.
        saveCursorOnly();
        String oldId = scene.id;
        String wantedId = sceneId.method_1882().trim();
        // An unparsable length keeps the old value, and the result is never below 1 tick.
        scene.durationTicks = Math.max(1, parseTick(duration.method_1882(), scene.durationTicks));
        // A blank or unchanged ID saves in place; any other ID renames the stored scene before
        // saving.
        boolean saved = wantedId.isBlank() || wantedId.equals(oldId)
                ? DirectorLibrary.save(scene)
                : DirectorLibrary.renameAndSave(oldId, scene, wantedId);
        if (!saved) {
            Bridge.message("Director: не сохранено. Проверь ID и latest.log."); return false;
        }
        // The field is rewritten from scene.id so it shows the ID that was actually stored.
        sceneId.method_1852(scene.id);
        Bridge.message("Director: сохранено " + scene.id);
        return true;
    }

    private void saveCursorOnly() {
        // An unreadable cursor field keeps the previous tick, and the upper bound is at least 1
        // even for a zero-length scene.
        cursorTick = class_3532.method_15340(parseTick(cursor.method_1882(), cursorTick), 0, Math.max(1, scene.durationTicks));
    }

    private void addCameraKey() {
        saveCursorOnly();
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        // Any key within one tick of the cursor is replaced, for example cursor 40 drops keys at
        // 39, 40 and 41, so a tick holds at most one key.
        scene.camera.removeIf(k -> Math.abs(k.tick - cursorTick) <= 1);
        // The key takes the player's current position and yaw/pitch, so the player must exist
        // (checked above).
        scene.camera.add(new DirectorScene.CameraKey(cursorTick, client.field_1724.method_33571(), client.field_1724.method_36454(), client.field_1724.method_36455(), 70.0F));
        scene.normalize();
        // This writes to the library directly, without saveFields, so typed ID or length changes
        // are not applied here.
        DirectorLibrary.save(scene);
        Bridge.message("Director: ключ камеры @ " + String.format(Locale.ROOT, "%.2fs", cursorTick / 20F));
    }

    private void deleteNearestKey() {
        saveCursorOnly();
        DirectorScene.CameraKey nearest = null; int best = Integer.MAX_VALUE;
        for (DirectorScene.CameraKey k : scene.camera) {
            int d = Math.abs(k.tick - cursorTick);
            if (d < best) { best = d; nearest = k; }
        }
        // 40 ticks is the 2-second reach quoted in the message. On equal distances the first key
        // in list order stays selected, because the comparison is strict.
        if (nearest != null && best <= 40) { scene.camera.remove(nearest); DirectorLibrary.save(scene); Bridge.message("Director: ключ удалён"); }
        else Bridge.message("Director: рядом с курсором нет ключа (±2 сек)");
    }

    private void openEventEditor() { saveCursorOnly(); field_22787.method_1507(new DirectorEventEditorScreen(this, scene, cursorTick)); }
    /**
     * When nothing is playing, this only reformats the current cursor back into the field.
     */
    private void setCursorFromRuntime() { if (DirectorPlayer.playing()) cursorTick = DirectorPlayer.tick(); cursor.method_1852(String.format(Locale.ROOT, "%.2f", cursorTick / 20F)); }

    /**
     * Called by the event editor before it returns. The tick is clamped the same way as in
     * saveCursorOnly.
     */
    public void refreshFrom(DirectorScene s, int tick) { scene = s; cursorTick = class_3532.method_15340(tick, 0, Math.max(1, s.durationTicks)); }

    private static int parseTick(String text, int fallback) {
        // A comma is accepted as a decimal mark: "1,5" → 1.5 s → 30 ticks. Negative values become
        // 0, and any parse failure or null text yields the fallback.
        try { return Math.max(0, (int)Math.round(Double.parseDouble(text.trim().replace(',', '.')) * 20D)); }
        catch (Exception ignored) { return fallback; }
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798(); double mouseY = click.comp_4799(); int button = click.method_74245();
        // Only left clicks inside the 62-pixel timeline box are taken here; anything else goes to
        // the normal widget handling.
        if (button == 0 && mouseX >= timelineX && mouseX <= timelineX + timelineW && mouseY >= timelineY && mouseY <= timelineY + 62) {
            double t = class_3532.method_15350((mouseX - timelineX) / Math.max(1.0, timelineW), 0.0, 1.0);
            // Example: a click halfway across a 200-tick scene gives t = 0.5 → tick 100.
            cursorTick = (int)Math.round(scene.durationTicks * t);
            if (cursor != null) cursor.method_1852(String.format(Locale.ROOT, "%.2f", cursorTick / 20F));
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override public void method_25394(class_332 graphics, int mx, int my, float delta) {
        super.method_25394(graphics, mx, my, delta);
        int panel = Math.min(720, field_22789 - 24); int x = (field_22789 - panel) / 2; int top = 20; int col = (panel - 16) / 3;
        graphics.method_27534(field_22793, UiLanguage.text("WHITEOUT DIRECTOR 2"), field_22789 / 2, 10, 0xFFD9F4FF);
        graphics.method_27535(field_22793, UiLanguage.text("Scene ID"), x, top + 8, 0xFF8FA6B2);
        graphics.method_27535(field_22793, UiLanguage.text("Длина (сек)"), x + col + 8, top + 8, 0xFF8FA6B2);
        graphics.method_27535(field_22793, UiLanguage.text("Курсор (сек)"), x + (col + 8) * 2, top + 8, 0xFF8FA6B2);
        // Fog amount is shown as a percentage and visibility in whole blocks.
        String visual = scene.visualOverride
            ? " · туман Director: " + Math.round(scene.fogAmount * 100F) + "% / " + Math.round(scene.fogVisibility) + " бл."
            : " · туман Director: ВЫКЛ";
        // The summary line is clipped to the panel width before drawing.
        graphics.method_25303(field_22793, field_22793.method_27523(UiLanguage.tr("Камера: " + scene.camera.size() + " · события: " + scene.events.size() + visual), panel), x, top + 144, 0xFFB8CCD4);
        drawTimeline(graphics, scene, timelineX, timelineY, timelineW);
    }

    private void drawTimeline(class_332 g, DirectorScene s, int x, int y, int w) {
        g.method_25294(x, y, x + w, y + 62, 0xAA10161B);
        g.method_25294(x, y + 18, x + w, y + 20, 0xFF50616A);
        g.method_25294(x, y + 43, x + w, y + 45, 0xFF50616A);
        g.method_27535(field_22793, UiLanguage.text("CAM"), x + 4, y + 4, 0xFF9FCDDD);
        g.method_27535(field_22793, UiLanguage.text("EVENT"), x + 4, y + 29, 0xFFD6B5F4);
        int durationTicks = Math.max(1, s.durationTicks);
        int previousPixel = Integer.MIN_VALUE;
        for (DirectorScene.CameraKey k : s.camera) {
            int px = x + (int)Math.round(w * class_3532.method_15350(k.at() / durationTicks, 0D, 1D));
            // Only a key landing on the same column as the key drawn just before it is skipped.
            if (px == previousPixel) continue; // one marker per pixel column
            previousPixel = px;
            g.method_25294(px - 2, y + 13, px + 3, y + 25, 0xFF8EDCF4);
        }
        for (DirectorScene.Event e : s.events) {
            int px = x + (int)Math.round(w * class_3532.method_15350(e.tick / (double)durationTicks, 0D, 1D));
            g.method_25294(px - 2, y + 38, px + 3, y + 50, 0xFFD690FF);
        }
        int cursorX = x + (int)Math.round(w * class_3532.method_15350(cursorTick / (double)durationTicks, 0D, 1D));
        g.method_25294(cursorX, y, cursorX + 1, y + 62, 0xFFFFFFFF);
        // The time label's x position is capped so it stays inside the timeline near the right
        // edge.
        g.method_27535(field_22793, UiLanguage.text(String.format(Locale.ROOT, "%.2fs", cursorTick / 20F)), Math.min(x + w - 40, cursorX + 3), y + 51, 0xFFFFFFFF);
    }

    /**
     * Escape or close saves first. If the save fails the screen stays open, otherwise it returns
     * to the parent or closes normally.
     */
    @Override public void method_25419() { if (!saveFields()) return; if (parent != null) field_22787.method_1507(parent); else super.method_25419(); }
}
