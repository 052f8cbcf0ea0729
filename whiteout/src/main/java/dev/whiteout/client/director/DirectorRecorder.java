/*
 * Records a camera take, either from the player's own view or from a free camera flown with the
 * movement keys, and saves it as a new scene. start saves the camera and perspective and, for a
 * free camera, creates a rig entity. tick moves that camera within a radius of the start point,
 * and capture, called per render frame with the live camera, adds keys at most about three per
 * tick. finish restores the view, processes the frames into a scene and passes it to savePending,
 * which keeps the take in memory if the write fails. All state is static, so only one recording
 * runs at a time, and none can start while a take is pending.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.UiLanguage;
import dev.whiteout.client.WhiteoutClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_5498;
import net.minecraft.class_638;

/** Records the camera, processes the frames and saves the result as a new take of a scene. */
public final class DirectorRecorder {
    private static boolean active, cinematic, bob;
    /**
     * Counts only ticks that were neither paused nor had a screen open.
     */
    private static int ticks;
    private static float yaw, pitch, speed;
    /**
     * previous and position bracket the current free-camera tick for interpolation; anchor is the
     * start point that limits how far the camera may fly.
     */
    private static class_243 position, previous, anchor;
    private static class_1297 oldCamera, rig;
    private static class_5498 perspective;
    private static CameraTracks.Processing processing;
    private static String sourceId;
    private static class_638 world;
    private static final List<DirectorScene.CameraKey> frames = new ArrayList<>();
    /**
     * A processed take waiting to be written; start refuses to begin while it is set.
     */
    private static DirectorScene pending;

    public static boolean active() { return active; }
    public static boolean freeCamera() { return active && cinematic; }
    public static boolean hasPending() { return pending != null; }

    public static boolean start(DirectorScene source, boolean freeCamera,
                                CameraTracks.Processing processingAlgorithm, boolean recordBob, float freeSpeed) {
        class_310 client = class_310.method_1551();
        // Recording is refused during cutscene playback, and a player check on method_7337 must
        // also pass.
        if (active || client.field_1724 == null || client.field_1687 == null || !client.field_1724.method_7337()
                || DirectorPlayer.playing()) return false;
        if (pending != null) {
            Bridge.message("Сначала сохрани предыдущий дубль кнопкой «Повторить сохранение».");
            return false;
        }
        sourceId = source.id; cinematic = freeCamera; processing = processingAlgorithm;
        // Bob is recorded only in player-view mode, never for the free camera.
        bob = recordBob && !freeCamera;
        speed = freeSpeed;
        world = client.field_1687; oldCamera = client.method_1560();
        perspective = client.field_1690.method_31044();
        // All three start at the player's position, so the first interpolated view does not jump.
        previous = position = anchor = client.field_1724.method_33571();
        yaw = client.field_1724.method_36454(); pitch = client.field_1724.method_36455();
        frames.clear(); ticks = 0; active = true;
        client.field_1690.method_31043(class_5498.field_26664);
        // Any open screen is closed, because tick and capture skip every frame while a screen is
        // shown.
        client.method_1507(null);
        if (freeCamera) {
            rig = new class_1531(client.field_1687, position.field_1352, position.field_1351, position.field_1350);
            rig.method_5648(true); rig.method_5875(true);
            client.method_1504(rig);
        }
        return true;
    }

    public static void tick(class_310 client) {
        if (!active) return;
        // Leaving the world, or losing the player, saves what was recorded without opening the
        // editor.
        if (client.field_1687 != world || client.field_1724 == null) { finish(false, false); return; }
        if (client.method_1493() || client.field_1755 != null || !client.method_1569()) return;
        // 20 * 60 * 5 = 6000 ticks, five minutes at 20 ticks per second; the take is then saved
        // and opened for review.
        if (++ticks > 20 * 60 * 5) { finish(false, true); return; }
        if (!cinematic) return; // POV mode changes no gameplay input and only records the real camera.
        previous = position;
        // Each axis is -1, 0 or 1 from a pair of opposing key bindings.
        double forward = (client.field_1690.field_1894.method_1434() ? 1 : 0) - (client.field_1690.field_1881.method_1434() ? 1 : 0);
        double side = (client.field_1690.field_1849.method_1434() ? 1 : 0) - (client.field_1690.field_1913.method_1434() ? 1 : 0);
        double up = (client.field_1690.field_1903.method_1434() ? 1 : 0) - (client.field_1690.field_1832.method_1434() ? 1 : 0);
        // Forward follows the full view direction including pitch, side uses the yaw turned by 90
        // degrees, and up is the world vertical.
        class_243 move = class_243.method_1030(pitch, yaw).method_1021(forward)
                .method_1019(class_243.method_1030(0, yaw + 90).method_1021(side)).method_1031(0, up, 0);
        // Moves longer than 1 are scaled to length 1, so pressing keys on two or three axes is no
        // faster than one.
        if (move.method_1027() > 1) move = move.method_1029();
        // speed is per second, so it is divided by 20 per tick and tripled while field_1867 is
        // held: speed 10 gives 0.5 per tick, 1.5 with the key.
        class_243 next = position.method_1019(move.method_1021(speed / 20.0f * (client.field_1690.field_1867.method_1434() ? 3 : 1)));
        // Keep the free camera within a view-distance based radius around the start point.
        double limit = Math.min(96, Math.max(16, (client.field_1690.method_38521() - 1) * 16));
        class_243 offset = next.method_1020(anchor);
        // A step beyond the radius is pulled back onto the sphere around anchor in the same
        // direction.
        if (offset.method_1027() > limit * limit) {
            next = anchor.method_1019(offset.method_1029().method_1021(limit));
        }
        position = next;
        rig.method_33574(position); rig.method_36456(yaw); rig.method_36457(pitch);
    }

    public static void turn(double deltaX, double deltaY) {
        // Mouse motion is scaled by 0.15 degrees per unit; pitch is clamped to -90..90 while yaw
        // can grow without bound.
        yaw += (float) deltaX * 0.15f; pitch = class_3532.method_15363(pitch + (float) deltaY * 0.15f, -90f, 90f);
    }

    /** Interpolated free-camera pose for the current render frame. */
    public static DirectorScene.CameraSample view(float tickDelta) {
        // Returns null unless recording with a free camera, and uses a fixed fov of 70.
        return !freeCamera() ? null : new DirectorScene.CameraSample(previous.method_35590(position, class_3532.method_15363(tickDelta, 0f, 1f)), yaw, pitch, 70f);
    }

    public static void capture(class_4184 camera, float tickDelta, double fov) {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1687 != world || client.field_1724 == null || client.method_1493() || client.field_1755 != null
                || !client.method_1569()) return;
        // ticks has already been incremented in tick, so this is the previous tick plus the frame
        // fraction, the same mapping DirectorPlayer.renderSample uses.
        double tick = Math.max(0, ticks - 1 + class_3532.method_15363(tickDelta, 0f, 1f));
        // A frame less than a third of a tick after the last key is dropped, which caps recording
        // at about three keys per tick at any frame rate.
        if (!frames.isEmpty() && tick - frames.getLast().at() < 1.0 / 3.0) return;
        DirectorScene.CameraKey frame = new DirectorScene.CameraKey((int) tick, camera.method_19326(), camera.method_19330(), camera.method_19329(), (float) fov);
        // A time of 12.4 becomes tick 12 with subTick 0.4, keeping sub-tick precision.
        frame.subTick = tick - frame.tick;
        frame.interpolation = DirectorScene.Interpolation.LINEAR;
        frame.ease = DirectorScene.Ease.LINEAR;
        // Reconstruct the view-bob offsets of the player POV for this frame.
        if (bob && client.field_1690.method_42448().method_41753()) {
            float phase = -(client.field_1724.field_5973 + (client.field_1724.field_5973 - client.field_1724.field_6039) * tickDelta);
            float amount = class_3532.method_16439(tickDelta, client.field_1724.field_7505, client.field_1724.field_7483);
            frame.bobX = class_3532.method_15374(phase * 3.1415927f) * amount * 0.5f;
            frame.bobY = -Math.abs(class_3532.method_15362(phase * 3.1415927f) * amount);
            frame.bobRoll = class_3532.method_15374(phase * 3.1415927f) * amount * 3f;
            frame.bobPitch = Math.abs(class_3532.method_15362(phase * 3.1415927f - 0.2f) * amount) * 5f;
        }
        frames.add(frame);
    }

    public static void finish(boolean discard, boolean review) {
        if (!active) return;
        class_310 client = class_310.method_1551();
        active = false;
        // The saved camera is restored only while it is alive and in the current world; otherwise
        // the view returns to the player.
        if (oldCamera != null && oldCamera.method_37908() == client.field_1687 && !oldCamera.method_31481()) {
            client.method_1504(oldCamera);
        } else if (client.field_1724 != null) client.method_1504(client.field_1724);
        if (perspective != null) client.field_1690.method_31043(perspective);
        rig = null; oldCamera = null;
        // A take of one frame or none is not saved, and it reports a different message from an
        // explicit discard.
        if (discard || frames.size() <= 1) {
            if (discard) Bridge.message("Director: запись отменена.");
            else Bridge.message("Director: запись слишком короткая.");
        } else {
            pending = new DirectorScene();
            // The first unused index is chosen: with id_take_1 and id_take_2 already saved, the
            // new take is id_take_3.
            String base = sourceId + "_take";
            int index = 1;
            while (DirectorLibrary.get(base + "_" + index) != null) index++;
            pending.id = base + "_" + index;
            pending.recordedPov = !cinematic;
            pending.recordHeadBob = bob;
            pending.camera = CameraTracks.process(frames, processing);
            // The duration is the last frame's time rounded up, at least 1: 57.3 becomes 58.
            pending.durationTicks = Math.max(1, (int) Math.ceil(frames.getLast().at()));
            savePending(review);
        }
        // The frames are cleared only after processing, so the saved take does not depend on them
        // staying in the list.
        frames.clear(); world = null;
    }

    /** Retries a failed write without losing the already processed take. */
    public static void savePending(boolean openReview) {
        if (pending == null) return;
        // On a failed write the take stays pending, and start refuses new takes until savePending
        // succeeds.
        if (!DirectorLibrary.save(pending)) {
            Bridge.message("Дубль не записан на диск. Он сохранён в памяти: повтори сохранение в Director 2.");
            return;
        }
        // pending is cleared before the editor opens, so a later start is allowed again.
        String id = pending.id; pending = null;
        Bridge.message("Director: сохранён дубль " + id);
        // The review editor opens only while a world is loaded.
        if (openReview && class_310.method_1551().field_1687 != null) {
            class_310.method_1551().method_1507(new DirectorEditorScreen(new DirectorLibraryScreen(), id));
        }
    }

    public static void hud(class_332 graphics) {
        if (!active) return;
        class_310 client = class_310.method_1551();
        String text = (cinematic ? "REC · FREE CAMERA" : "REC · PLAYER POV") + " · "
                + String.format(Locale.ROOT, "%.1f %s", ticks / 20f,
                UiLanguage.english() ? "s" : "с") + " · "
                + WhiteoutClient.recordKeys();
        // The background is the text width plus 12, capped at the screen width minus 4.
        graphics.method_25294(4, 4, Math.min(graphics.method_51421() - 4, client.field_1772.method_1727(text) + 12), 24, 0xC010151A);
        graphics.method_25303(client.field_1772, text, 8, 10, 0xFFFFA58E);
    }
}
