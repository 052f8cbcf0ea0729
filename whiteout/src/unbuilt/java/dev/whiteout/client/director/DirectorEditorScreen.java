/*
 * Edits one DirectorScene: fields hold its ID, its length and a cursor, all shown in seconds but
 * kept as ticks at 20 per second, buttons act on the scene at the cursor, and a clickable timeline
 * plots camera keys, events and the cursor. Most actions first read the cursor field back into
 * cursorTick. Saving, playing, closing and opening the fog or tools screens all go through
 * saveFields, so a failed save leaves the editor in place.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class DirectorEditorScreen extends class_437 {
    private final class_437 parent;
    private DirectorScene scene;
    private class_342 sceneId, duration, cursor;
    private int cursorTick;
    /**
     * Timeline box set in method_25426 and hit-tested on click; its height of 62 is repeated in
     * both the click test and drawTimeline, so the two must change together.
     */
    private int timelineX, timelineY, timelineW;

    public DirectorEditorScreen() { this(null, null); }
    /**
     * Falls back from the requested scene to the first listed one, then to a new scene with ID
     * "scene", so scene is set before any other method runs.
     */
    public DirectorEditorScreen(class_437 parent, String selected) { super(UiLanguage.text("Whiteout Director")); this.parent = parent; scene = selected == null ? null : DirectorLibrary.get(selected); if (scene == null) scene = DirectorLibrary.all().stream().findFirst().orElseGet(() -> DirectorLibrary.getOrCreate("scene")); cursorTick = 0; }

    @Override protected void method_25426() {
        // Three equal columns with 8 px gaps: for w = 720, c = 234 and the columns start at x, x +
        // 242 and x + 484. method_25394 repeats this arithmetic for its labels.
        int w = Math.min(720, field_22789 - 24), x = (field_22789 - w) / 2, y = 20, c = (w - 16) / 3;
        sceneId = field(x, y + 20, c, "Scene ID", scene.id); duration = field(x + c + 8, y + 20, c, "Duration", String.format(Locale.ROOT, "%.1f", scene.durationTicks / 20f)); cursor = field(x + (c + 8) * 2, y + 20, c, "Cursor", String.format(Locale.ROOT, "%.2f", cursorTick / 20f));
        method_37063(class_4185.method_46430(UiLanguage.text("Загрузить / создать"), b -> loadScene()).method_46434(x, y + 46, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Сохранить"), b -> saveFields()).method_46434(x + c + 8, y + 46, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Перезагрузить JSON"), b -> { DirectorLibrary.load(); loadScene(); }).method_46434(x + (c + 8) * 2, y + 46, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("+ Ключ камеры здесь"), b -> addCameraKey()).method_46434(x, y + 70, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Удалить ближний ключ"), b -> deleteNearestKey()).method_46434(x + c + 8, y + 70, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("+ Событие"), b -> openEventEditor()).method_46434(x + (c + 8) * 2, y + 70, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("▶ Проиграть"), b -> { if (saveFields()) { field_22787.method_1507(null); DirectorPlayer.play(scene); } }).method_46434(x, y + 94, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("■ Стоп"), b -> DirectorPlayer.stop(true)).method_46434(x + c + 8, y + 94, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Поставить курсор = сейчас"), b -> setCursorFromRuntime()).method_46434(x + (c + 8) * 2, y + 94, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Туман / видимость катсцены"), b -> { if (saveFields()) field_22787.method_1507(new DirectorVisualScreen(this, scene)); }).method_46434(x, y + 118, c, 20).method_46431());
        method_37063(class_4185.method_46430(UiLanguage.text("Director 2 · запись / LookAt / актёры"), b -> { if (saveFields()) field_22787.method_1507(new DirectorToolsScreen(this, scene, cursorTick)); }).method_46434(x + c + 8, y + 118, w - c - 8, 20).method_46431());
        timelineX = x; timelineY = y + 158; timelineW = w;
    }

    private class_342 field(int x, int y, int width, String label, String value) { class_342 box = new class_342(field_22793, x, y, width, 20, UiLanguage.text(label)); box.method_1880(96); box.method_1852(value); method_37063(box); return box; }
    /**
     * Reads the cursor before switching scenes, then clamps it to the new scene's length;
     * rebuilding the widgets refills all three fields from the new scene.
     */
    private void loadScene() { saveCursorOnly(); String id = sceneId.method_1882().trim(); scene = DirectorLibrary.getOrCreate(id); refreshFrom(scene, Math.min(cursorTick, scene.durationTicks)); rebuildEditor(); }
    private void rebuildEditor() { method_37067(); method_25426(); }
    private boolean saveFields() {
        // The cursor is clamped before the typed duration applies. Unparsable duration text keeps
        // the old value and anything under one tick becomes 1; the new duration stays on the scene
        // even if the save below fails.
        saveCursorOnly(); String previous = scene.id, requested = sceneId.method_1882().trim(); scene.durationTicks = Math.max(1, parseTick(duration.method_1882(), scene.durationTicks));
        // A blank or unchanged ID saves in place; any other ID is renamed from the old one.
        boolean ok = requested.isBlank() || requested.equals(previous) ? DirectorLibrary.save(scene) : DirectorLibrary.renameAndSave(previous, scene, requested);
        if (!ok) { Bridge.message("Director: не сохранено. Проверь ID и latest.log."); return false; }
        sceneId.method_1852(scene.id); Bridge.message("Director: сохранено " + scene.id); return true;
    }
    private void saveCursorOnly() { cursorTick = class_3532.method_15340(parseTick(cursor.method_1882(), cursorTick), 0, Math.max(1, scene.durationTicks)); }
    /**
     * Does nothing without a player. Keys within one tick of the cursor are dropped first, so
     * adding at the same spot replaces a key rather than stacking one; the scene is saved at once.
     */
    private void addCameraKey() { saveCursorOnly(); class_310 mc = class_310.method_1551(); if (mc.field_1724 == null) return; scene.camera.removeIf(k -> Math.abs(k.tick - cursorTick) <= 1); scene.camera.add(new DirectorScene.CameraKey(cursorTick, mc.field_1724.method_33571(), mc.field_1724.method_36454(), mc.field_1724.method_36455(), 70f)); scene.normalize(); DirectorLibrary.save(scene); Bridge.message("Director: ключ камеры @ " + String.format(Locale.ROOT, "%.2fs", cursorTick / 20f)); }
    /**
     * Closest key wins, the first on ties, and only within 40 ticks (2 s): with the cursor at 100
     * and keys at 70 and 145, distances 30 and 45 remove the key at 70.
     */
    private void deleteNearestKey() { saveCursorOnly(); DirectorScene.CameraKey closest = null; int best = Integer.MAX_VALUE; for (DirectorScene.CameraKey key : scene.camera) { int d = Math.abs(key.tick - cursorTick); if (d < best) { best = d; closest = key; } } if (closest != null && best <= 40) { scene.camera.remove(closest); DirectorLibrary.save(scene); Bridge.message("Director: ключ удалён"); } else Bridge.message("Director: рядом с курсором нет ключа (±2 сек)"); }
    /**
     * Unlike the fog and tools buttons, this leaves without saving the ID and duration fields.
     */
    private void openEventEditor() { saveCursorOnly(); field_22787.method_1507(new DirectorEventEditorScreen(this, scene, cursorTick)); }
    /**
     * Outside playback the cursor keeps its value; the field is rewritten either way.
     */
    private void setCursorFromRuntime() { if (DirectorPlayer.playing()) cursorTick = DirectorPlayer.tick(); cursor.method_1852(String.format(Locale.ROOT, "%.2f", cursorTick / 20f)); }
    /**
     * Leaves the text fields alone; they take the new values when method_25426 next rebuilds them.
     */
    public void refreshFrom(DirectorScene scene, int tick) { this.scene = scene; this.cursorTick = class_3532.method_15340(tick, 0, Math.max(1, scene.durationTicks)); }
    /**
     * Seconds text to ticks: comma allowed as decimal point, times 20, rounded, negatives raised
     * to 0; "1,25" gives 25 and "abc" gives fallback.
     */
    private static int parseTick(String value, int fallback) { try { return Math.max(0, (int) Math.round(Double.parseDouble(value.trim().replace(',', '.')) * 20.0)); } catch (Exception e) { return fallback; } }

    /**
     * Maps the click's x offset to a share of the scene length and consumes the click: w = 600, a
     * click 150 px in and 200 ticks give t = 0.25, tick 50 and "2.50".
     */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) { if (button == 0 && mouseX >= timelineX && mouseX <= timelineX + timelineW && mouseY >= timelineY && mouseY <= timelineY + 62) { double t = class_3532.method_15350((mouseX - timelineX) / Math.max(1, timelineW), 0.0, 1.0); cursorTick = (int) Math.round(scene.durationTicks * t); if (cursor != null) cursor.method_1852(String.format(Locale.ROOT, "%.2f", cursorTick / 20f)); return true; } return super.method_25402(mouseX, mouseY, button); }
    @Override public void method_25394(class_332 g, int mouseX, int mouseY, float delta) { super.method_25394(g, mouseX, mouseY, delta); int w = Math.min(720, field_22789 - 24), x = (field_22789 - w) / 2, y = 20, c = (w - 16) / 3; g.method_27534(field_22793, UiLanguage.text("WHITEOUT DIRECTOR 2"), field_22789 / 2, 10, 0xFFD9F4FF); g.method_27535(field_22793, UiLanguage.text("Scene ID"), x, y + 8, 0xFF8FA6B2); g.method_27535(field_22793, UiLanguage.text("Длина (сек)"), x + c + 8, y + 8, 0xFF8FA6B2); g.method_27535(field_22793, UiLanguage.text("Курсор (сек)"), x + (c+8)*2, y+8, 0xFF8FA6B2); String visual = scene.visualOverride ? " · туман Director: " + Math.round(scene.fogAmount * 100) + "% / " + Math.round(scene.fogVisibility) + " бл." : " · туман Director: ВЫКЛ"; g.method_25303(field_22793, field_22793.method_27523(UiLanguage.tr("Камера: " + scene.camera.size() + " · события: " + scene.events.size() + visual), w), x, y + 144, 0xFFB8CCD4); drawTimeline(g, scene, timelineX, timelineY, timelineW); }
    /**
     * A camera marker on the same pixel as the previous key's marker is skipped, while every event
     * gets its own marker. The cursor label's x is capped 40 px from the right edge so it stays in
     * the box.
     */
    private void drawTimeline(class_332 g, DirectorScene s, int x, int y, int w) { g.method_25294(x, y, x + w, y + 62, 0xAA10161B); g.method_25294(x, y + 18, x + w, y + 20, 0xFF50616A); g.method_25294(x, y + 43, x + w, y + 45, 0xFF50616A); g.method_27535(field_22793, UiLanguage.text("CAM"), x + 4, y + 4, 0xFF9FCDDD); g.method_27535(field_22793, UiLanguage.text("EVENT"), x + 4, y + 29, 0xFFD6B5F4); int duration = Math.max(1, s.durationTicks); int lastMarker = Integer.MIN_VALUE; for (DirectorScene.CameraKey key : s.camera) { int px = x + (int) Math.round(w * class_3532.method_15350(key.at() / duration, 0.0, 1.0)); if (px != lastMarker) { lastMarker = px; g.method_25294(px - 2, y + 13, px + 3, y + 25, 0xFF8EDCF4); } } for (DirectorScene.Event event : s.events) { int px = x + (int) Math.round(w * class_3532.method_15350(event.tick / (double)duration, 0.0, 1.0)); g.method_25294(px - 2, y + 38, px + 3, y + 50, 0xFFD690FF); } int cx = x + (int) Math.round(w * class_3532.method_15350(cursorTick / (double)duration, 0.0, 1.0)); g.method_25294(cx, y, cx + 1, y + 62, 0xFFFFFFFF); g.method_27535(field_22793, UiLanguage.text(String.format(Locale.ROOT, "%.2fs", cursorTick / 20f)), Math.min(x + w - 40, cx + 3), y + 51, 0xFFFFFFFF); }
    /**
     * Stays open if saving fails; otherwise returns to the parent, or closes through the
     * superclass when there is none.
     */
    @Override public void method_25419() { if (!saveFields()) return; if (parent != null) field_22787.method_1507(parent); else super.method_25419(); }
}
