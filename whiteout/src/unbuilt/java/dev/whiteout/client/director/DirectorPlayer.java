/*
 * Plays one director scene at a time through static state, so there is exactly one playback. play
 * takes a JSON deep copy of the scene and saves the client's camera entity, HUD flag, perspective
 * and bob setting. It then swaps the view to a fresh camera rig entity and fires tick-0 events.
 * Each client tick, tick advances the counter, smooths the look-at point, moves the rig and fires
 * due events, then stops once the duration has passed. Render-time queries such as renderSample,
 * visualOverrideWeight and the fog methods interpolate between the last two ticks using tickDelta.
 * stop restores the saved state and clears every field, whatever ended playback.
 */
package dev.whiteout.client.director;

import dev.whiteout.Store;
import dev.whiteout.Whiteout;
import dev.whiteout.client.Bridge;
import dev.whiteout.client.DialogueManager;
import dev.whiteout.client.DialogueScreen;
import dev.whiteout.client.RadioManager;
import dev.whiteout.director.DirectorActors;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5498;

public final class DirectorPlayer {
    private static DirectorScene scene;
    private static class_1531 cameraRig;
    private static class_1297 previousCamera;
    private static boolean previousHudHidden;
    private static boolean previousBob;
    private static class_5498 previousPerspective;
    private static class_243 lookPoint;
    private static class_243 previousLook;
    private static UUID actorToken;
    private static int tick;
    private static final Set<Integer> firedEvents = new HashSet<>();
    private static long suppressCameraModsUntilNanos;
    private DirectorPlayer() {}
    public static boolean playing() { return scene != null; }
    public static DirectorScene scene() { return scene; }
    public static int tick() { return tick; }
    public static float currentFov() { return currentFov(0f); }
    public static float currentFov(float tickDelta) {
        DirectorScene.CameraSample sample = renderSample(tickDelta);
        // Without an active scene the default of 70 is returned.
        return sample == null ? 70f : sample.fov();
    }

    public static DirectorScene.CameraSample renderSample(float tickDelta) {
        if (scene == null) return null;
        double fraction = Math.max(0f, Math.min(1f, tickDelta));
        // Samples between the previous and current tick, because the rig was moved to tick on the
        // last update. For example, tick 5 with tickDelta 0.25 samples 4.25, clamped to
        // 0..durationTicks; tick 0 samples 0.
        double at = tick <= 0 ? 0d : Math.min(scene.durationTicks, Math.max(0d, tick - 1 + fraction));
        DirectorScene.CameraSample sample = scene.samplePrepared(at);
        return scene.lookAt.enabled
                ? CameraTracks.aim(sample, lookPoint == null ? null : previousLook == null ? lookPoint : previousLook.method_35590(lookPoint, fraction), scene.lookAt.strength)
                : sample;
    }

    public static boolean isDirectorCamera(class_1297 entity) {
        return entity != null && entity == cameraRig;
    }

    public static boolean suppressExternalCameraEffects() {
        return scene != null || DirectorRecorder.freeCamera()
                || System.nanoTime() < suppressCameraModsUntilNanos;
    }

    public static boolean hasVisualOverride() {
        return scene != null && scene.visualOverride;
    }

    public static float visualOverrideWeight(float tickDelta) {
        if (!hasVisualOverride()) return 0f;
        double fraction = Math.max(0f, Math.min(1f, tickDelta));
        double at = tick <= 0 ? 0d : Math.min(scene.durationTicks, Math.max(0d, tick - 1 + fraction));
        // The fade-in weight rises from 0 to 1 over fogFadeInTicks, and a non-positive length
        // means full strength at once.
        float in = scene.fogFadeInTicks <= 0
                ? 1f
                : (float) Math.max(0d, Math.min(1d, at / scene.fogFadeInTicks));
        float out = scene.fogFadeOutTicks <= 0
                ? 1f
                : (float) Math.max(0d, Math.min(1d, (scene.durationTicks - at)
                        / scene.fogFadeOutTicks));
        // The smaller of the two weights wins. For example, with fade in 20, fade out 40 and
        // duration 200, at 10 the weight is 0.5, at 100 it is 1, and at 180 it is (200 - 180) / 40
        // = 0.5.
        return Math.min(in, out);
    }

    public static float effectiveFog(float zoneFog, float tickDelta) {
        if (!hasVisualOverride()) return zoneFog;
        float w = visualOverrideWeight(tickDelta);
        // Linear blend from the zone value toward the scene's value. For example, zone fog 0.2,
        // scene fog 0.8 and weight 0.5 give 0.5, kept within 0..1.
        return clamp(zoneFog + (scene.fogAmount - zoneFog) * w, 0f, 1f);
    }

    public static float effectiveVisibility(float zoneVisibility, float tickDelta) {
        if (!hasVisualOverride()) return zoneVisibility;
        float w = visualOverrideWeight(tickDelta);
        // Same blend as fog, but the result is kept within 4..256.
        return clamp(zoneVisibility + (scene.fogVisibility - zoneVisibility) * w, 4f, 256f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean play(String id) {
        DirectorScene found = DirectorLibrary.get(id);
        if (found == null) { Bridge.message("Director: катсцена не найдена: " + id); return false; }
        return play(found);
    }

    public static boolean play(DirectorScene next) {
        class_310 client = class_310.method_1551();
        // Refuses to play without a world and player, with a null scene, or while the recorder is
        // active.
        if (client.field_1687 == null || client.field_1724 == null || next == null || DirectorRecorder.active()) return false;
        // Ends any current playback first, so the saved state below is captured from the real
        // client view and not from an earlier rig.
        stop(false);
        // The JSON round trip gives playback its own copy, so later edits to the library's scene
        // object do not change a running scene.
        next = Store.GSON.fromJson(Store.GSON.toJson(next), DirectorScene.class).normalize();
        // An empty camera track gets one key at the player's eye position and rotation with FOV
        // 70, so sampling always has a key.
        if (next.camera.isEmpty()) next.camera.add(new DirectorScene.CameraKey(0, client.field_1724.method_33571(), client.field_1724.method_36454(), client.field_1724.method_36455(), 70f));
        scene = next;
        // Сторонние эффекты камеры подавляются, пока сцена играет.
        suppressCameraModsUntilNanos = Long.MAX_VALUE;
        tick = 0;
        firedEvents.clear();
        // The previous camera, HUD flag, perspective and bob are saved before anything is changed;
        // stop writes them back.
        previousCamera = client.method_1560();
        previousHudHidden = client.field_1690.field_1842;
        previousPerspective = client.field_1690.method_31044();
        previousBob = client.field_1690.method_42448().method_41753();
        client.field_1690.method_31043(class_5498.field_26664);
        if (scene.recordHeadBob) client.field_1690.method_42448().method_41748(true);
        actorToken = UUID.randomUUID();
        Bridge.actorBegin(actorToken);
        previousLook = null;
        lookPoint = null;
        // The look point is computed before the rig is built, so the first rendered frame can
        // already aim.
        updateLook(client);
        DirectorScene.CameraSample start = scene.sample(0);
        cameraRig = new class_1531(client.field_1687, start.pos().field_1352, start.pos().field_1351, start.pos().field_1350);
        cameraRig.method_5648(true);
        cameraRig.method_5875(true);
        cameraRig.field_5960 = true;
        cameraRig.method_36456(start.yaw());
        cameraRig.method_36457(start.pitch());
        // The fields that updateCamera fills with pre-move values are set to the start too, so the
        // first frame does not blend from the entity's defaults.
        cameraRig.field_5982 = start.yaw();
        cameraRig.field_6004 = start.pitch();
        cameraRig.field_6014 = start.pos().field_1352;
        cameraRig.field_6036 = start.pos().field_1351;
        cameraRig.field_5969 = start.pos().field_1350;
        client.method_1504(cameraRig);
        if (scene.hideHud) client.field_1690.field_1842 = true;
        // Events scheduled at tick 0 or earlier fire right away instead of waiting for the first
        // tick.
        fireDueEvents(0);
        return true;
    }

    public static void tick(class_310 client) {
        if (scene == null) return;
        // Playback ends if the world or player disappears, the rig is gone, or the rig belongs to
        // a different world than the current one.
        if (client.field_1687 == null || client.field_1724 == null || cameraRig == null || cameraRig.method_73183() != client.field_1687) {
            stop(false);
            return;
        }
        // When this client check is true, the counter does not advance, so the scene holds its
        // place.
        if (client.method_1493()) return;
        // Locking clears seven key states every tick and zeroes horizontal velocity while keeping
        // vertical velocity, so the player falls but does not walk.
        if (scene.lockPlayer) {
            client.field_1690.field_1894.method_23481(false);
            client.field_1690.field_1881.method_23481(false);
            client.field_1690.field_1913.method_23481(false);
            client.field_1690.field_1849.method_23481(false);
            client.field_1690.field_1903.method_23481(false);
            client.field_1690.field_1832.method_23481(false);
            client.field_1690.field_1867.method_23481(false);
            client.field_1724.method_18800(0, client.field_1724.method_18798().field_1351, 0);
        }
        tick++;
        updateLook(client);
        updateCamera(tick);
        fireDueEvents(tick);
        // Tick durationTicks is still played; playback stops on the following tick.
        if (scene != null && tick > scene.durationTicks) stop(false);
    }

    /** Обновляет точку взгляда камеры и сглаживает её. */
    private static void updateLook(class_310 client) {
        if (scene == null || !scene.lookAt.enabled) return;
        DirectorScene.LookAt config = scene.lookAt;
        class_243 target = null;
        switch (config.type) {
            case POINT -> target = new class_243(config.x, config.y, config.z);
            case PLAYER -> target = client.field_1724.method_33571();
            case ENTITY -> {
                try {
                    // A malformed UUID throws and is swallowed, so the target stays null and the
                    // look point is cleared below.
                    UUID uuid = UUID.fromString(config.target);
                    for (class_1297 entity : client.field_1687.method_18112()) {
                        if (entity.method_5667().equals(uuid) && !entity.method_31481()) {
                            target = entity.method_33571();
                            break;
                        }
                    }
                } catch (Exception ignored) {}
            }
        }
        // The old point always shifts into previousLook, even when the target is lost, so render
        // blending follows the last two updates.
        previousLook = lookPoint;
        if (target == null) {
            lookPoint = null;
            return;
        }
        target = target.method_1031(config.offsetX, config.offsetY, config.offsetZ);
        // A smoothing of 0, or no earlier point, snaps straight to the target.
        if (lookPoint == null || config.smoothing == 0f) lookPoint = target;
        else {
            // Exponential approach per tick with a time constant of smoothing × 20 ticks. For
            // example, smoothing 0.5 gives alpha = 1 - e^(-0.1) ≈ 0.095 of the remaining gap each
            // tick.
            double alpha = 1.0 - Math.exp(-1.0F / (config.smoothing * 20.0F));
            lookPoint = lookPoint.method_35590(target, alpha);
        }
    }

    /**
     * Applies only the sampled yaw and pitch to the player; position and FOV are not applied.
     */
    public static void previewCamera(DirectorScene source, int atTick) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || source == null) return;
        DirectorScene.CameraSample sample = source.sample(atTick);
        client.field_1724.method_36456(sample.yaw());
        client.field_1724.method_36457(sample.pitch());
    }

    /** Переводит камеру в позицию сцены на заданном тике. */
    private static void updateCamera(double atTick) {
        if (scene == null || cameraRig == null) return;
        DirectorScene.CameraSample sample = scene.samplePrepared(atTick);
        // The current position and rotation are copied into the previous-value fields before the
        // move, keeping the pair that rendering interpolates between.
        cameraRig.field_6014 = cameraRig.method_23317(); cameraRig.field_6036 = cameraRig.method_23318(); cameraRig.field_5969 = cameraRig.method_23321();
        cameraRig.field_5982 = cameraRig.method_36454(); cameraRig.field_6004 = cameraRig.method_36455();
        cameraRig.method_5814(sample.pos().field_1352, sample.pos().field_1351, sample.pos().field_1350);
        cameraRig.method_36456(sample.yaw());
        cameraRig.method_36457(sample.pitch());
    }

    private static void fireDueEvents(int now) {
        if (scene == null) return;
        for (int i = 0; i < scene.events.size(); i++) {
            DirectorScene.Event event = scene.events.get(i);
            // Events are tracked by list index, and Set.add returns false for an index already
            // fired, so each event fires once. An event whose tick has already passed fires on the
            // next call.
            if (event.tick <= now && firedEvents.add(i)) fire(event);
        }
    }

    private static void fire(DirectorScene.Event event) {
        class_310 client = class_310.method_1551();
        switch (event.type) {
            case MESSAGE -> Bridge.message(event.value);
            case DIALOGUE -> {
                if (event.autoClose) DialogueManager.openDirector(event.value, event.durationTicks);
                else DialogueManager.open(event.value);
            }
            case RADIO -> RadioManager.receive(event.extra, event.target, event.value);
            case COMMAND -> {
                if (!event.value.isBlank()) Bridge.serverCommand(event.value);
            }
            case EASY_NPC_POSE -> EasyNpcDirectorCompat.setPose(event.target, event.value);
            case EASY_NPC_ANIMATION -> EasyNpcDirectorCompat.playAnimation(event.target, event.value, event.loop, event.amount);
            case EASY_NPC_STOP_ANIMATION -> EasyNpcDirectorCompat.stopAnimation(event.target);
            case ACTOR_WALK, ACTOR_RUN, ACTOR_STOP, ACTOR_WAIT, ACTOR_FACE_POINT, ACTOR_LOOK_PLAYER -> {
                if (actorToken != null && client.field_1687 != null) {
                    try {
                        // Strips the six-character "ACTOR_" prefix, so ACTOR_WALK maps to WALK.
                        // That name must exist in DirectorActors.Action, or the error message
                        // below is shown.
                        DirectorActors.Action action = DirectorActors.Action.valueOf(event.type.name().substring(6));
                        UUID uuid = UUID.fromString(event.target);
                        class_243 point = new class_243(event.x, event.y, event.z);
                        Bridge.actorCommand(actorToken, client.field_1687.method_27983().method_29177().toString(),
                                uuid, action, point, event.speed, event.amount);
                    } catch (Exception ignored) {
                        Bridge.message("Director: неверный UUID/параметры актёра");
                    }
                }
            }
        }
    }

    public static void stop(boolean skipped) {
        class_310 client = class_310.method_1551();
        // Does nothing when neither a scene nor a rig is active, so repeated calls are cheap.
        if (scene == null && cameraRig == null) return;
        try {
            if (client != null) {
                client.field_1690.field_1842 = previousHudHidden;
                client.field_1690.method_42448().method_41748(previousBob);
                if (previousPerspective != null) client.field_1690.method_31043(previousPerspective);
                // The saved camera is restored only if it is still alive and in the current world;
                // otherwise the view goes back to the player.
                if (previousCamera != null && !previousCamera.method_31481() && previousCamera.method_73183() == client.field_1687) {
                    client.method_1504(previousCamera);
                } else if (client.field_1724 != null) {
                    client.method_1504(client.field_1724);
                }
            }
        } catch (Exception exception) {
            Whiteout.LOG.warn("Director cleanup failed", exception);
        } finally {
            // The finally block runs even if restoring the client fails, so playback state is
            // always cleared. It also closes a dialogue screen that was opened as a director
            // overlay.
            if (client != null && client.field_1755 instanceof DialogueScreen dialogue && dialogue.directorOverlay()) client.method_1507(null);
            if (actorToken != null) Bridge.actorStop(actorToken);
            actorToken = null;
            previousLook = null;
            lookPoint = null;
            scene = null;
            // Ещё 350 мс после остановки сторонние эффекты камеры остаются подавленными.
            suppressCameraModsUntilNanos = System.nanoTime() + 350_000_000L;
            cameraRig = null;
            previousCamera = null;
            tick = 0;
            firedEvents.clear();
        }
    }

    /**
     * Same as stop(false).
     */
    public static void reset() { stop(false); }
}
