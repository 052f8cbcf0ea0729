/*
 * Unit tests for scene, camera-track and trigger rules. Scenes come from Gson JSON or are built by
 * hand with key(), and DirectorScene.normalize is called before fields are read back. normalize
 * changes the scene in place and returns it, and the tests re-run it after editing fields. It
 * either cleans, clamps and sorts values, or throws IllegalArgumentException with the message
 * checked through error(). The sampling test normalizes before calling samplePrepared, while the
 * CameraTracks tests pass raw key lists to process. The trigger test checks block-area
 * containment, edge crossing per trigger type, then Trigger.normalize and hasWork.
 */
package dev.whiteout.client.director;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;

import dev.whiteout.client.StoryEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1531;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

/** DirectorScene parsing and limits, CameraTracks smoothing and reduction, trigger areas and rules. */
class DirectorRulesTest {
    /**
     * Splits a fractional time into the constructor's whole tick and the remainder in subTick, so
     * 2.5 gives tick 2 and subTick 0.5; y is fixed at 64, z and pitch at 0.
     */
    private static DirectorScene.CameraKey key(double tick, double x, float yaw, float fov) {
        DirectorScene.CameraKey k = new DirectorScene.CameraKey((int) tick, new class_243(x, 64, 0), yaw, 0, fov);
        k.subTick = tick - (int) tick;
        return k;
    }

    /**
     * Fails the test unless normalize throws exactly an IllegalArgumentException, and returns that
     * exception's message for comparison.
     */
    private static String error(DirectorScene scene) {
        return assertThrows(IllegalArgumentException.class, scene::normalize).getMessage();
    }

    @Test
    void parsedSceneIsCleanedClampedAndSorted() {
        // The JSON mixes null list entries, a null lookAt, negative ticks and out-of-range
        // numbers, so one normalize pass exercises dropping, defaulting, clamping and sorting
        // together.
        DirectorScene s = new Gson().fromJson("""
                {"id":" My scene!! ","durationTicks":99999,"fogAmount":2,"fogVisibility":1,"fogFadeInTicks":-5,"fogFadeOutTicks":9999,
                 "lookAt":null,"camera":[{"tick":20,"x":1,"y":2,"z":3},null,{"tick":-3,"pitch":200,"fov":500,"subTick":4,"interpolation":null}],
                 "events":[{"tick":30,"type":"DIALOGUE","autoClose":true,"durationTicks":0},null,
                 {"tick":-1,"type":null,"value":null,"durationTicks":-5},{"tick":5,"type":"DIALOGUE","autoClose":true,"durationTicks":99999}]}""",
                DirectorScene.class).normalize();
        // Outer spaces are trimmed, and the inner space and the pair of '!' each end up as a
        // single underscore.
        assertEquals("My_scene_", s.id);
        assertEquals(36000, s.durationTicks);
        assertEquals(1f, s.fogAmount);
        // A visibility of 1 is raised to 4.
        assertEquals(4f, s.fogVisibility);
        assertEquals(0, s.fogFadeInTicks);
        assertEquals(600, s.fogFadeOutTicks);
        // A null lookAt is replaced by an object, so later code can set lookAt fields without a
        // null check.
        assertNotNull(s.lookAt);
        DirectorScene.CameraKey first = s.camera.get(0);
        // The null camera entry is dropped, leaving two keys.
        assertEquals(2, s.camera.size());
        // The key written with tick -3 sorts first and is clamped to 0; its subTick of 4 is held
        // just under 1, pitch 200 drops to 90, fov 500 drops to 120, and a null interpolation
        // becomes CATMULL.
        assertEquals(0, first.tick);
        assertEquals(0.999999, first.subTick, 1e-9);
        assertEquals(90f, first.pitch);
        assertEquals(120f, first.fov);
        assertEquals(DirectorScene.Interpolation.CATMULL, first.interpolation);
        // The null event is dropped and tick -1 becomes 0 before sorting.
        assertEquals(List.of(0, 5, 30), s.events.stream().map(e -> e.tick).toList());
        assertEquals(DirectorScene.EventType.MESSAGE, s.events.get(0).type);
        assertEquals("", s.events.get(0).value);
        // A negative duration becomes 0. Auto-closing DIALOGUE events are capped at 12000 ticks,
        // and one given 0 is raised to 60.
        assertEquals(0, s.events.get(0).durationTicks);
        assertEquals(12000, s.events.get(1).durationTicks);
        assertEquals(60, s.events.get(2).durationTicks);
        // A second pass on an already normalized scene: a blank id falls back to "scene", a zero
        // duration is raised to 1, and NaN fog becomes 0.55.
        s.id = " "; s.durationTicks = 0; s.fogAmount = Float.NaN;
        s.normalize();
        assertEquals("scene", s.id);
        assertEquals(1, s.durationTicks);
        assertEquals(0.55f, s.fogAmount);
    }

    @Test
    void badKeysActorEventsAndLookAtAreRejected() {
        // Each invalid value is fixed right after its check, so each error() call reaches the next
        // rule in turn.
        DirectorScene s = new DirectorScene();
        s.camera.add(key(0, Double.NaN, 0, 70));
        assertEquals("Camera coordinates must be finite", error(s));
        s.camera.set(0, key(0, 0, 0, 70));
        s.camera.get(0).bobRoll = Float.POSITIVE_INFINITY;
        assertEquals("Неверное покачивание камеры", error(s));
        s.camera.clear();
        // The loop is inclusive of 40,000, so 40,001 keys are added.
        for (int i = 0; i <= 40_000; i++) s.camera.add(key(i, 0, 0, 70));
        assertEquals("Слишком много ключей камеры", error(s));
        s.camera.clear();
        DirectorScene.Event actor = new DirectorScene.Event(0, DirectorScene.EventType.ACTOR_WALK, "", "", "");
        s.events.add(actor);
        assertEquals("Укажи UUID актёра", error(s));
        actor.target = "not-a-uuid";
        assertEquals("Неверный UUID актёра", error(s));
        actor.target = UUID.randomUUID().toString(); actor.y = 2_000_001;
        assertEquals("Неверная точка актёра", error(s));
        actor.y = 64; actor.speed = 2.01f;
        assertEquals("Скорость: 0.1–2", error(s));
        actor.speed = 0.1f; actor.amount = 99999;
        // Speed 0.1 passes, and an amount of 99999 is clamped to 12000 instead of being rejected.
        s.normalize();
        assertEquals(12000, actor.amount);
        s.lookAt.strength = 1.5f;
        assertEquals("LookAt: сила 0–1, плавность 0–5 сек", error(s));
        s.lookAt.strength = 1; s.lookAt.type = DirectorScene.LookTarget.ENTITY; s.lookAt.target = "npc";
        // A non-UUID entity target passes while lookAt is disabled; enabling it makes the same
        // target an error.
        s.normalize();
        s.lookAt.enabled = true;
        assertEquals("LookAt: нужен UUID цели", error(s));
        // An empty target with a vertical offset of 3e7 gives a different message from the
        // missing-UUID one.
        s.lookAt.target = ""; s.lookAt.offsetY = 3e7;
        assertEquals("Неверная цель LookAt", error(s));
    }

    @Test
    void samplingHoldsTheEndsEasesAndTurnsTheShortWay() {
        // Keys are added out of order (10, 0, 20), so normalize must sort them before sampling.
        DirectorScene s = new DirectorScene();
        s.camera.add(key(10, 10, -170, 90));
        s.camera.add(key(0, 0, 170, 70));
        s.camera.add(key(20, 40, -170, 90));
        for (var k : s.camera) { k.interpolation = DirectorScene.Interpolation.LINEAR; k.ease = DirectorScene.Ease.LINEAR; }
        s.normalize();
        // Times before the first key and after the last return those keys unchanged: x 0 at -5, x
        // 40 at 25.
        assertEquals(0, s.samplePrepared(-5).pos().field_1352);
        assertEquals(40, s.samplePrepared(25).pos().field_1352);
        // Halfway between tick 0 (yaw 170, fov 70) and tick 10 (yaw -170, fov 90): x is 5 and fov
        // 80. Yaw takes the 20-degree path through 180 rather than the 340-degree one through 0.
        DirectorScene.CameraSample mid = s.samplePrepared(5);
        assertEquals(5, mid.pos().field_1352, 1e-9);
        assertEquals(180, mid.yaw(), 1e-4);
        assertEquals(80, mid.fov(), 1e-4);
        assertEquals(25, s.samplePrepared(15).pos().field_1352, 1e-9);
        // The ease set on the tick-0 key shapes the 0–10 segment. At a quarter of it, SMOOTH gives
        // 3·0.25²−2·0.25³ = 0.15625 of the 10 blocks.
        s.camera.get(0).ease = DirectorScene.Ease.SMOOTH;
        assertEquals(1.5625, s.samplePrepared(2.5).pos().field_1352, 1e-9);
        // At the same quarter, IN_OUT gives 0.0625 of the distance.
        s.camera.get(0).ease = DirectorScene.Ease.IN_OUT;
        assertEquals(0.625, s.samplePrepared(2.5).pos().field_1352, 1e-9);
    }

    @Test
    void cameraTracksSmoothAcrossTheSeamAndReduceOnlyCinematicTakesWithoutBob() {
        // Three keys straddling the ±180 yaw seam, with x 0, 3, 0.
        List<DirectorScene.CameraKey> seam = List.of(key(0, 0, 179, 70), key(1, 3, -179, 70), key(2, 0, 179, 70));
        List<DirectorScene.CameraKey> light = CameraTracks.process(seam, CameraTracks.Processing.LIGHT);
        // LIGHT averages the middle key with its neighbours. x becomes (0+3+0)/3 = 1, and yaw,
        // unwrapped around -179 as -181, -179, -181, averages to -180.333 instead of swinging
        // toward 0.
        assertEquals(1, light.get(1).x, 1e-9);
        assertEquals(-180.3333, light.get(1).yaw, 1e-3);
        assertEquals(3, seam.get(1).x, "the input keys stay as recorded");
        assertEquals(3, CameraTracks.process(seam, CameraTracks.Processing.RAW).get(1).x);
        // LIGHT marks its output keys LINEAR.
        assertEquals(DirectorScene.Interpolation.LINEAR, light.get(0).interpolation);

        // Thirteen identical keys a third of a tick apart, from 0 to 4.
        List<DirectorScene.CameraKey> still = new ArrayList<>();
        for (int i = 0; i <= 12; i++) still.add(key(i / 3.0, 5, 0, 70));
        // CINEMATIC drops the redundant inner keys, keeps only the first and last, and marks them
        // CATMULL; LIGHT keeps all 13.
        List<DirectorScene.CameraKey> reduced = CameraTracks.process(still, CameraTracks.Processing.CINEMATIC);
        assertEquals(List.of(0.0, 4.0), reduced.stream().map(DirectorScene.CameraKey::at).toList());
        assertEquals(DirectorScene.Interpolation.CATMULL, reduced.get(0).interpolation);
        assertEquals(13, CameraTracks.process(still, CameraTracks.Processing.LIGHT).size());
        // A distant key at tick 20 changes what the reduction keeps.
        still.add(key(20, 5, 0, 70));
        assertEquals(List.of(0.0, 4.0, 20.0), CameraTracks.process(still, CameraTracks.Processing.CINEMATIC).stream().map(DirectorScene.CameraKey::at).toList(),
                "a key whose neighbours are 10 ticks apart stays");
        still.remove(still.size() - 1);
        // A one-degree fov change on a middle key is enough to keep keys around it.
        still.get(6).fov = 71;
        assertTrue(CameraTracks.process(still, CameraTracks.Processing.CINEMATIC).size() > 2, "a fov bump stays");
        // Any non-zero bob value switches the reduction off entirely.
        still.get(6).fov = 70; still.get(6).bobY = 0.1f;
        assertEquals(13, CameraTracks.process(still, CameraTracks.Processing.CINEMATIC).size(), "bob keeps every key");
    }

    @Test
    void triggerAreasMatchTheirBlocksAndEdgesAndTriggersAreCleaned() {
        // The x corners are given in reverse and both y corners are equal, so contains must order
        // the corners and treat the area as block cells.
        DirectorTriggerManager.Trigger t = new DirectorTriggerManager.Trigger();
        t.x1 = 12; t.x2 = 10; t.y1 = t.y2 = 64.7; t.z1 = 0; t.z2 = 0;
        // x 10 to 12.99 lies inside blocks 10–12, while 13.0 is outside. A point below the lower y
        // of 64.7 is outside even within the same block, and another dimension never matches.
        assertTrue(t.contains(10, 65.5, 0.5, "minecraft:overworld"));
        assertTrue(t.contains(12.99, 64.7, 0.99, "minecraft:overworld"));
        assertFalse(t.contains(13, 65, 0.5, "minecraft:overworld"));
        assertFalse(t.contains(11, 64.6, 0.5, "minecraft:overworld"));
        assertFalse(t.contains(11, 65, 0.5, "minecraft:the_nether"));
        // An entity built at y 66.5 overlaps the flat area but one at y 67 does not.
        assertTrue(t.intersects(new class_1531(null, 11, 66.5, 0.5), "minecraft:overworld"), "a flat area is three blocks tall");
        assertFalse(t.intersects(new class_1531(null, 11, 67, 0.5), "minecraft:overworld"));
        // crossedAreaEdge takes the previous and current inside flags. ENTER fires only on
        // outside→inside, EXIT_BOX only on inside→outside, and SIGNAL matches neither edges nor
        // containment.
        assertTrue(t.crossedAreaEdge(false, true) && !t.crossedAreaEdge(true, true) && !t.crossedAreaEdge(true, false));
        t.type = DirectorTriggerManager.TriggerType.EXIT_BOX;
        assertTrue(t.crossedAreaEdge(true, false) && !t.crossedAreaEdge(false, true));
        t.type = DirectorTriggerManager.TriggerType.SIGNAL;
        assertFalse(t.contains(11, 65, 0.5, "minecraft:overworld") || t.crossedAreaEdge(false, true));

        // One normalize call cleans several fields at once. The id falls back to "trigger", the
        // scene id gets the scene-id cleaning, and the delay is capped at 72000. A missing
        // dimension and type default to the overworld and ENTER_BOX, and with the infinite x1 the
        // x2 corner ends as 0.
        t.id = " "; t.sceneId = "my scene!"; t.delayTicks = 99999; t.x1 = Double.POSITIVE_INFINITY; t.dimension = null; t.type = null;
        t.normalize();
        assertEquals("trigger", t.id);
        assertEquals("my_scene_", t.sceneId);
        assertEquals(72000, t.delayTicks);
        assertEquals(0, t.x2);
        assertEquals("minecraft:overworld", t.dimension);
        assertEquals(DirectorTriggerManager.TriggerType.ENTER_BOX, t.type);
        // A scene id alone counts as work.
        assertTrue(t.hasWork());
        StoryEffects.Effect scene = new StoryEffects.Effect();
        scene.type = StoryEffects.Type.SCENE; scene.target = "other";
        t.effects.add(scene);
        // A trigger may start a scene through sceneId or through a Dialogue/Scene effect, not
        // both.
        assertEquals("Trigger with Scene ID cannot also contain Dialogue/Scene effect", assertThrows(IllegalArgumentException.class, t::normalize).getMessage());
        t.sceneId = "";
        t.normalize();
        t.effects.clear();
        // With no scene id and no effects, the trigger has nothing to do.
        assertFalse(t.hasWork());
        t.delayTicks = -4;
        // A negative delay becomes 0, and normalize returns the trigger itself, so the check can
        // chain.
        assertEquals(0, t.normalize().delayTicks);
    }
}
