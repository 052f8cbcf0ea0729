/*
 * Plays a director scene on the client by moving a temporary camera entity along the scene's
 * sampled camera track and firing its timed events. play copies and normalizes the scene, saves
 * the current camera, HUD, perspective and bob settings, builds the rig and fires the tick-0
 * events. tick then advances one step per unpaused client tick, updating the look target, the rig
 * pose and any due events, and stops once the count passes durationTicks. Render code calls
 * renderSample, currentFov and the fog helpers to interpolate between ticks. All state is static,
 * so only one scene plays at a time, and stop restores the saved settings and clears every field.
 */
package dev.whiteout.client.director;

import dev.whiteout.Store;
import dev.whiteout.Whiteout;
import dev.whiteout.client.Bridge;
import dev.whiteout.client.DialogueManager;
import dev.whiteout.client.DialogueScreen;
import dev.whiteout.client.RadioManager;
import dev.whiteout.director.DirectorActors;
import dev.whiteout.power.DialogueTriggers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5498;

/** Cutscene playback through a client-side camera entity. */
public final class DirectorPlayer {
    /**
     * Non-null exactly while a scene plays; it holds the normalized copy made in play, never the
     * library's own object.
     */
    private static DirectorScene scene;
    /**
     * The entity the client views through during playback; isDirectorCamera compares against it by
     * identity.
     */
    private static class_1531 cameraRig;
    /**
     * Saved by play before anything is changed and restored by stop.
     */
    private static class_1297 previousCamera;
    private static boolean previousHudHidden, previousBob;
    private static class_5498 previousPerspective;
    /**
     * Smoothed look-at target for the current tick, with previousLook holding the one from the
     * tick before, so renderSample can blend them per frame.
     */
    private static class_243 lookPoint;
    private static class_243 previousLook;
    /**
     * Tags the actor commands sent during this playback; stop releases it through
     * Bridge.actorStop.
     */
    private static UUID actorToken;
    /**
     * Starts at 0 in play and is incremented before sampling, so a render frame during tick N
     * samples between N-1 and N.
     */
    private static int tick;
    /**
     * Indices of events already fired, so each event fires at most once per playback even though
     * every tick rescans the list.
     */
    private static final Set<Integer> firedEvents = new HashSet<>();
    /**
     * Camera-only client effects stay suppressed while a scene plays and for a short grace period
     * after it stops.
     */
    private static long suppressCameraModsUntilNanos;

    private DirectorPlayer() {}
    public static boolean playing() { return scene != null; }
    public static DirectorScene scene() { return scene; }
    public static int tick() { return tick; }
    /**
     * With tickDelta 0 this samples at tick-1, the pose the rig held at the start of the current
     * tick.
     */
    public static float currentFov() { return currentFov(0f); }

    public static float currentFov(float tickDelta) {
        DirectorScene.CameraSample sample = renderSample(tickDelta);
        // 70 is used when no scene is playing.
        return sample == null ? 70f : sample.fov();
    }

    /** Interpolates the camera between game ticks, applying the scene's look-at target if enabled. */
    public static DirectorScene.CameraSample renderSample(float tickDelta) {
        if (scene == null) return null;
        // tickDelta is clamped to 0..1, then mapped to the previous tick plus the frame fraction:
        // tick 5 and tickDelta 0.25 give 4.25, tick 0 gives 0, and the result never exceeds
        // durationTicks.
        double frame = Math.max(0f, Math.min(1f, tickDelta));
        double sampleTick = tick <= 0 ? 0
                : Math.min(scene.durationTicks, Math.max(0, tick - 1 + frame));
        DirectorScene.CameraSample sample = scene.samplePrepared(sampleTick);
        // Without look-at the track's own rotation is used unchanged.
        if (!scene.lookAt.enabled) return sample;
        // The look point is blended between the previous and current tick by the same frame
        // fraction; with no previous point the current one is used, and with no target a null is
        // passed on to aim.
        class_243 look = lookPoint == null
                ? null
                : previousLook == null
                        ? lookPoint
                        : previousLook.method_35590(lookPoint, frame);
        return CameraTracks.aim(sample, look, scene.lookAt.strength);
    }

    /** Whether the given entity is the temporary cutscene camera. */
    public static boolean isDirectorCamera(class_1297 entity) {
        return entity != null && entity == cameraRig;
    }

    /**
     * Returns whether normal first-person camera modifiers are unsafe for this frame: during
     * playback, during free-camera recording, and for a short time after playback stops.
     */
    public static boolean suppressExternalCameraEffects() {
        // play sets the deadline to Long.MAX_VALUE and stop sets it 350 ms ahead, so the time
        // check only matters after playback ends.
        return scene != null
                || DirectorRecorder.freeCamera()
                || System.nanoTime() < suppressCameraModsUntilNanos;
    }

    /** True only while this scene's own fog picture should be blended over the base zone. */
    public static boolean hasVisualOverride() {
        return scene != null && scene.visualOverride;
    }

    /** Sub-tick weight, including fade-in/out, for blending the overlay with the live map zone. */
    public static float visualOverrideWeight(float tickDelta) {
        // Fog fades in over fogFadeInTicks from the start and out over fogFadeOutTicks before the
        // end, and the smaller factor wins. With durationTicks 100, fade-in 20 and fade-out 40,
        // sampleTick 10 gives in 0.5 and out 1, so the weight is 0.5; at sampleTick 80, out is
        // 20/40 = 0.5. A fade length of 0 or less counts as 1.
        if (!hasVisualOverride()) return 0f;
        double frame = Math.max(0f, Math.min(1f, tickDelta));
        double sampleTick = tick <= 0 ? 0
                : Math.min(scene.durationTicks, Math.max(0, tick - 1 + frame));
        float in = scene.fogFadeInTicks <= 0 ? 1f : (float) Math.max(0, Math.min(1,
                sampleTick / scene.fogFadeInTicks));
        float out = scene.fogFadeOutTicks <= 0 ? 1f : (float) Math.max(0, Math.min(1,
                (scene.durationTicks - sampleTick) / scene.fogFadeOutTicks));
        return Math.min(in, out);
    }

    public static float effectiveFog(float zoneFog, float tickDelta) {
        if (!hasVisualOverride()) return zoneFog;
        float w = visualOverrideWeight(tickDelta);
        // Linear blend toward the scene's fog: zoneFog 0.2, fogAmount 0.8 and weight 0.5 give 0.5,
        // clamped to 0..1.
        return clamp(zoneFog + (scene.fogAmount - zoneFog) * w, 0f, 1f);
    }

    public static float effectiveVisibility(float zoneVisibility, float tickDelta) {
        if (!hasVisualOverride()) return zoneVisibility;
        float w = visualOverrideWeight(tickDelta);
        // Same blend as effectiveFog, but clamped to the range 4..256.
        return clamp(zoneVisibility + (scene.fogVisibility - zoneVisibility) * w, 4f, 256f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static boolean play(String id) {
        // Looks the scene up by id and reports a missing id in chat instead of throwing.
        DirectorScene found = DirectorLibrary.get(id);
        if (found == null) {
            Bridge.message("Director: катсцена не найдена: " + id);
            return false;
        }
        return play(found);
    }

    public static boolean play(DirectorScene source) {
        // When DialogueTriggers reports that it handled the scene, no camera playback starts and
        // the call still counts as success.
        if (DialogueTriggers.playSimpleScene(source)) return true;
        class_310 client = class_310.method_1551();
        // Playback needs a loaded world and player, and it is refused while DirectorRecorder is
        // recording.
        if (client.field_1687 == null || client.field_1724 == null || source == null
                || DirectorRecorder.active()) return false;
        // Ends any running scene first so its settings are restored; otherwise the fields below
        // would save the cutscene's HUD and camera state as the ones to restore.
        stop(false);
        // A Gson round trip yields a separate object, so normalize and playback never change the
        // scene held by the library.
        DirectorScene next = Store.GSON.fromJson(Store.GSON.toJson(source), DirectorScene.class).normalize();
        // An empty camera track gets one key at tick 0 built from the player's current pose with
        // fov 70, so sampling always has a key.
        if (next.camera.isEmpty()) {
            next.camera.add(new DirectorScene.CameraKey(0, client.field_1724.method_33571(),
                    client.field_1724.method_36454(), client.field_1724.method_36455(), 70f));
        }
        scene = next;
        suppressCameraModsUntilNanos = Long.MAX_VALUE;
        tick = 0; firedEvents.clear();
        // All four values must be read before the perspective and bob changes below overwrite
        // them.
        previousCamera = client.method_1560();
        previousHudHidden = client.field_1690.field_1842;
        previousPerspective = client.field_1690.method_31044();
        previousBob = client.field_1690.method_42448().method_41753();
        client.field_1690.method_31043(class_5498.field_26664);
        // Bob is forced on only when the scene asks for it; otherwise the user's setting stays.
        if (scene.recordHeadBob) client.field_1690.method_42448().method_41748(true);
        // A per-scene token identifies the actor commands issued by this cutscene.
        actorToken = UUID.randomUUID();
        // Registers the token before any actor event can fire, including the tick-0 events fired
        // at the end of play.
        Bridge.actorBegin(actorToken);
        // Look state from an earlier scene is cleared so the first target is taken directly
        // instead of being smoothed from a stale point.
        previousLook = null;
        lookPoint = null;
        updateLook(client);

        DirectorScene.CameraSample first = scene.sample(0);
        // The rig starts at the tick-0 sample, and its previous position and rotation fields are
        // set to the same values so the first interpolated frame does not sweep in from the
        // origin.
        cameraRig = new class_1531(client.field_1687, first.pos().field_1352, first.pos().field_1351, first.pos().field_1350);
        cameraRig.method_5648(true);
        cameraRig.method_5875(true);
        cameraRig.field_5960 = true;
        cameraRig.method_36456(first.yaw());
        cameraRig.method_36457(first.pitch());
        cameraRig.field_5982 = first.yaw();
        cameraRig.field_6004 = first.pitch();
        cameraRig.field_6014 = first.pos().field_1352;
        cameraRig.field_6036 = first.pos().field_1351;
        cameraRig.field_5969 = first.pos().field_1350;
        // Switches the client's view to the rig; stop switches it back.
        client.method_1504(cameraRig);
        // The HUD is hidden only when the scene asks for it, and stop restores the saved flag
        // either way.
        if (scene.hideHud) client.field_1690.field_1842 = true;
        // Events at tick 0 fire right away, because tick() increments before firing and so starts
        // from 1.
        fireDueEvents(0);
        return true;
    }

    /**
     * Advances the scene by one client tick: camera movement and event dispatch happen in the same
     * tick. Playback stops when the world or camera rig is gone, and waits while the game is paused.
     */
    public static void tick(class_310 client) {
        if (scene == null) return;
        // The rig is bound to the world it was created in; a world change or a missing player ends
        // playback.
        if (client.field_1687 == null || client.field_1724 == null || cameraRig == null || cameraRig.method_37908() != client.field_1687) {
            stop(false); return;
        }
        // Returning before the increment freezes both the camera and the event timeline while
        // paused.
        if (client.method_1493()) return;
        // Each tick releases seven movement key bindings and zeroes horizontal velocity while
        // keeping the vertical component, so the player can't walk but still falls.
        if (scene.lockPlayer) {
            client.field_1690.field_1894.method_23481(false); client.field_1690.field_1881.method_23481(false);
            client.field_1690.field_1913.method_23481(false); client.field_1690.field_1849.method_23481(false);
            client.field_1690.field_1903.method_23481(false); client.field_1690.field_1832.method_23481(false); client.field_1690.field_1867.method_23481(false);
            client.field_1724.method_18800(0, client.field_1724.method_18798().field_1351, 0);
        }
        tick++;
        // The look target is updated before the camera so both use the same tick, and events fire
        // after the rig has moved.
        updateLook(client); updateCamera(tick); fireDueEvents(tick);
        // With durationTicks 100 the last handled tick is 101, so events up to tick 101 still
        // fire; scene is checked again because it may have been cleared during the calls above.
        if (scene != null && tick > scene.durationTicks) stop(false);
    }

    private static void updateLook(class_310 client) {
        if (scene == null || !scene.lookAt.enabled) return;
        DirectorScene.LookAt look = scene.lookAt;
        class_243 target = null;
        switch (look.type) {
            case POINT -> target = new class_243(look.x, look.y, look.z);
            case PLAYER -> target = client.field_1724.method_33571();
            case ENTITY -> {
                try {
                    // An unparsable UUID throws and is swallowed, leaving target null; removed
                    // entities with a matching UUID are skipped.
                    UUID uuid = UUID.fromString(look.target);
                    for (class_1297 entity : client.field_1687.method_18112()) {
                        if (!entity.method_5667().equals(uuid) || entity.method_31481()) continue;
                        target = entity.method_33571(); break;
                    }
                } catch (Exception ignored) {}
            }
            default -> {}
        }
        // The old point is kept for per-frame interpolation before being replaced.
        previousLook = lookPoint;
        // With no target the look point becomes null, so the next smoothed target snaps instead of
        // gliding from an old position.
        if (target == null) { lookPoint = null; return; }
        target = target.method_1031(look.offsetX, look.offsetY, look.offsetZ);
        // smoothing is in seconds, turned into a per-tick blend factor 1 - e^(-1/(smoothing*20)):
        // smoothing 0.5 gives about 0.095 per tick. Smoothing 0, or no previous point, snaps
        // straight to the target.
        lookPoint = lookPoint == null || look.smoothing == 0f
                ? target : lookPoint.method_35590(target, 1.0 - Math.exp(-1f / (look.smoothing * 20f)));
    }

    /** Turns the player to the scene's camera orientation at the given tick, without a cutscene rig. */
    public static void previewCamera(DirectorScene source, int atTick) {
        // Only the player's rotation changes, using sample rather than samplePrepared, and nothing
        // of the playback state is touched.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || source == null) return;
        DirectorScene.CameraSample sample = source.sample(atTick);
        client.field_1724.method_36456(sample.yaw());
        client.field_1724.method_36457(sample.pitch());
    }

    private static void updateCamera(double sampleTick) {
        if (scene == null || cameraRig == null) return;
        DirectorScene.CameraSample sample = scene.samplePrepared(sampleTick);
        // The current pose is copied into the previous fields before moving, so render
        // interpolation runs from the last tick's pose to this one.
        cameraRig.field_6014 = cameraRig.method_23317();
        cameraRig.field_6036 = cameraRig.method_23318();
        cameraRig.field_5969 = cameraRig.method_23321();
        cameraRig.field_5982 = cameraRig.method_36454();
        cameraRig.field_6004 = cameraRig.method_36455();
        cameraRig.method_5814(sample.pos().field_1352, sample.pos().field_1351, sample.pos().field_1350);
        cameraRig.method_36456(sample.yaw()); cameraRig.method_36457(sample.pitch());
    }

    private static void fireDueEvents(int current) {
        if (scene == null) return;
        for (int index = 0; index < scene.events.size(); index++) {
            DirectorScene.Event event = scene.events.get(index);
            // Every not-yet-fired event whose tick has been reached fires, in list order; Set.add
            // returning false keeps an index from firing twice.
            if (event.tick <= current && firedEvents.add(index)) fire(event);
        }
    }

    private static void fire(DirectorScene.Event event) {
        class_310 client = class_310.method_1551();
        switch (event.type) {
            case MESSAGE -> Bridge.message(event.value);
            case DIALOGUE -> {
                // Auto-closing dialogue uses the event's own durationTicks.
                if (event.autoClose) {
                    DialogueManager.openDirector(event.value, event.durationTicks);
                } else {
                    DialogueManager.open(event.value);
                }
            }
            case RADIO -> RadioManager.receive(event.extra, event.target, event.value);
            // Blank commands are skipped rather than sent to the server.
            case COMMAND -> { if (!event.value.isBlank()) Bridge.serverCommand(event.value); }
            case EASY_NPC_POSE -> EasyNpcDirectorCompat.setPose(event.target, event.value);
            case EASY_NPC_ANIMATION ->
                    EasyNpcDirectorCompat.playAnimation(event.target, event.value, event.loop, event.amount);
            case EASY_NPC_STOP_ANIMATION -> EasyNpcDirectorCompat.stopAnimation(event.target);
            // The action name is the event type without its prefix, so ACTOR_FACE_POINT becomes
            // FACE_POINT; a name with no matching Action throws and is reported below.
            case ACTOR_WALK, ACTOR_RUN, ACTOR_STOP, ACTOR_WAIT, ACTOR_FACE_POINT,
                    ACTOR_LOOK_PLAYER -> {
                // Without a token or a world the event is dropped; break only leaves the switch.
                if (actorToken == null || client.field_1687 == null) break;
                try {
                    DirectorActors.Action action = DirectorActors.Action.valueOf(
                            event.type.name().substring("ACTOR_".length()));
                    // The command carries the world's identifier string, so the actor is addressed
                    // in the world the client is in.
                    Bridge.actorCommand(actorToken, client.field_1687.method_27983().method_29177().toString(),
                            UUID.fromString(event.target), action,
                            new class_243(event.x, event.y, event.z), event.speed, event.amount);
                } catch (Exception error) {
                    Bridge.message("Director: неверный UUID/параметры актёра");
                }
            }
            default -> {}
        }
    }

    public static void stop(boolean skipped) {
        class_310 client = class_310.method_1551();
        // A second call is a no-op, so tick, play and reset can all call stop freely.
        if (scene == null && cameraRig == null) return;
        try {
            // The return still runs the finally block, so the static state is cleared even without
            // a client.
            if (client == null) return;
            client.field_1690.field_1842 = previousHudHidden;
            client.field_1690.method_42448().method_41748(previousBob);
            if (previousPerspective != null) client.field_1690.method_31043(previousPerspective);
            // The saved camera is restored only if it still exists in the current world; otherwise
            // the view falls back to the player.
            if (previousCamera != null && !previousCamera.method_31481() && previousCamera.method_37908() == client.field_1687) {
                client.method_1504(previousCamera);
            } else if (client.field_1724 != null) client.method_1504(client.field_1724);
        } catch (Exception error) {
            Whiteout.LOG.warn("Director cleanup failed", error);
        } finally {
            // Only a dialogue screen opened as a director overlay is closed; other screens stay
            // open.
            if (client != null && client.field_1755 instanceof DialogueScreen dialog && dialog.directorOverlay()) {
                client.method_1507(null);
            }
            if (actorToken != null) Bridge.actorStop(actorToken);
            actorToken = null; previousLook = null; lookPoint = null;
            // The grace period is 350_000_000 ns, i.e. 350 ms, during which
            // suppressExternalCameraEffects keeps returning true.
            scene = null; suppressCameraModsUntilNanos = System.nanoTime() + 350_000_000L; cameraRig = null; previousCamera = null;
            tick = 0; firedEvents.clear();
        }
    }

    public static void reset() { stop(false); }
}
