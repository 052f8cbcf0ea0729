/*
 * End-to-end tests of the cutscene director. Each test drives a running client with scripted
 * Game.run/Game.text commands: keys, clicks, typing, ticks and frames. It then checks chat output,
 * the open screen's listing, camera and entity readouts, and the JSON files under
 * config/whiteout/cutscenes. library, create, set and select compose the screen scripts; camera
 * and where parse readouts; delete removes a scene through the library. Each test works at its own
 * x position with jf_-prefixed ids and deletes what it made, and leave resets screens, the W key
 * and creative mode after each test.
 */
package dev.whiteout.director;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.whiteout.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The cutscene director, run as a player runs it (F7, its screens, playback over ticks, triggers, actors). */
class DirectorJobsTest {
    /**
     * Relative to the game's working directory, so tests read and write the same files the library
     * reloads.
     */
    private static final Path SCENES = Path.of("config/whiteout/cutscenes");
    /**
     * Expected in chat when an actor event names an entity that cannot be driven. f7 checks both
     * its absence and its presence.
     */
    private static final String ACTOR_ERROR = "Director: актёр не найден или не поддерживает навигацию";

    /** The index of the open screen's first widget whose listing contains that text. */
    private static String widget(String text) {
        // Widget rows in the screen listing start with two spaces and begin with the widget's
        // index. The first match wins. fail throws, so the no-match path returns nothing.
        for (String line : Game.run("screen")) if (line.startsWith("  ") && line.contains(text)) return line.strip().split(" ")[0];
        return fail("no widget " + text);
    }

    /** Clears the text field listed with that text and types into it, as a player does. */
    private static void set(String field, String text) {
        String i = widget(field);
        List<String> lines = new ArrayList<>(List.of("click " + i));
        // Thirty backspaces clear at most 30 characters; longer existing text would stay in front
        // of the typed text.
        for (int n = 0; n < 30; n++) lines.add("press BACKSPACE");
        lines.add("type " + i + " " + text);
        Game.run(lines.toArray(String[]::new));
    }

    /** In creative at x, facing as before, with the library open and the JSON files read again. */
    private static void library(int x) {
        // Three closes unwind nested screens, and releasing W undoes any hold. The teleport puts
        // the player at a block centre, F7 opens the library, and the reload makes files written
        // directly to disk appear.
        Game.run("close", "close", "close", "release W", "gamemode creative", "tp " + x + ".5 64 0.5", "key F7", "click Перезагрузить JSON");
    }

    /** Selects a scene in the open library. */
    private static void select(String id) {
        for (String line : Game.run("screen"))
            if (line.contains("\"" + id + "   ") || line.contains("▶ " + id + "   ")) { Game.run("click " + line.strip().split(" ")[0]); return; }
        fail("no scene " + id);
    }

    /** A new scene of that id, created in the library at x; its editor is open. */
    private static void create(int x, String id) {
        library(x);
        set("(ID новой сцены)", id);
        Game.run("click + Создать сцену");
    }

    private static void delete(String id) {
        // Opens the library fresh from whatever state the test left, so delete works after
        // playback or editing.
        Game.run("close", "close", "close", "key F7", "click Перезагрузить JSON");
        select(id);
        assertTrue(Game.text("click Удалить выбранную").contains("Director: сцена удалена: " + id));
        Game.run("close");
    }

    private static JsonObject scene(String id) throws Exception {
        return JsonParser.parseString(Files.readString(SCENES.resolve(id + ".json"))).getAsJsonObject();
    }

    private static double[] camera() {
        // Readout fields 1–3 are x, y, z, field 5 is yaw and field 9 is fov. The array is [x, y,
        // z, yaw, fov], and f5's start check {12400, 70, 0, 0, 60} follows that order.
        String[] c = Game.text("camera").split(" ");
        return new double[] {Double.parseDouble(c[1]), Double.parseDouble(c[2]), Double.parseDouble(c[3]), Double.parseDouble(c[5]), Double.parseDouble(c[9])};
    }

    /** Spawns a mob of that name on the ground 2 blocks ahead of the player, under the crosshair. */
    private static void spawnAhead(String type, String name) {
        double[] c = camera();
        // Minecraft's forward vector is (−sin yaw, cos yaw), so yaw 0 puts the mob 2 blocks toward
        // +z. The extra tick lets the spawn take effect before the caller reads positions.
        double yaw = Math.toRadians(c[3]);
        Game.run(String.format(Locale.ROOT, "spawn %s %.2f 64 %.2f %s", type, c[0] - 2 * Math.sin(yaw), c[2] + 2 * Math.cos(yaw), name), "tick");
    }

    private static double[] where(String name) {
        String[] w = Game.text("where " + name).split(" ");
        // Fields 2 and 4 of the entity readout, used as x and z; f7 compares them against 12612.5
        // and 0.5.
        return new double[] {Double.parseDouble(w[2]), Double.parseDouble(w[4])};
    }

    @AfterEach
    void leave() { Game.run("close", "close", "close", "release W", "gamemode creative"); }

    @Test
    void f1LibraryOpensInCreativeOnlyAndCreatesEditsPlaysReloadsAndDeletesScenes() throws Exception {
        // The library must stay shut in survival.
        Game.run("close", "gamemode survival", "key F7");
        assertEquals("screen: none", Game.text("screen"), "F7 in survival does nothing");
        create(12000, "jf_lib");
        assertTrue(Files.exists(SCENES.resolve("jf_lib.json")));
        assertTrue(Game.text("screen").contains("\"jf_lib (Scene ID)\""));
        Game.run("close");
        select("jf_lib");
        assertTrue(Game.text("click Редактировать выбранную", "screen").contains("DirectorEditorScreen"));
        Game.run("close");
        select("jf_lib");
        // F7 during playback stops the scene rather than opening the library.
        Game.run("click ▶ Проиграть выбранную", "tick 5", "key F7");
        assertEquals("screen: none", Game.text("screen"), "F7 stops the playing scene instead of opening the library");
        // Written straight to disk, bypassing the editor. At 20 ticks a second, 30 ticks show as
        // 1.5s after the reload.
        Files.writeString(SCENES.resolve("jf_lib2.json"), "{\"id\":\"jf_lib2\",\"durationTicks\":30}");
        assertTrue(Game.text("key F7", "click Перезагрузить JSON", "screen").contains("jf_lib2   1.5s"));
        delete("jf_lib");
        assertFalse(Files.exists(SCENES.resolve("jf_lib.json")));
        delete("jf_lib2");
    }

    @Test
    void f2EditorAddsAndDeletesCameraKeysAddsEventsSetsFogAndRenames() throws Exception {
        create(12100, "jf_ed");
        set("(Cursor)", "2");
        // The cursor field is in seconds. A new scene already holds one key at tick 0, so adding
        // one at 2 s makes two.
        assertTrue(Game.text("click + Ключ камеры здесь").contains("Director: ключ камеры @ 2.00s"));
        assertEquals(2, scene("jf_ed").getAsJsonArray("camera").size());
        set("(Cursor)", "2.5");
        // Deleting the nearest key to 2.5 s removes the 2.00 s key; at 9 s nothing is near enough,
        // and the tick-0 key remains.
        assertTrue(Game.text("click Удалить ближний ключ").contains("Director: ключ удалён"));
        set("(Cursor)", "9");
        assertTrue(Game.text("click Удалить ближний ключ").contains("рядом с курсором нет ключа"));
        JsonObject s = scene("jf_ed");
        assertEquals(1, s.getAsJsonArray("camera").size());
        assertEquals(0, s.getAsJsonArray("camera").get(0).getAsJsonObject().get("tick").getAsInt());
        // "type 2" fills widget 2 of the event form. The type button shows the current type, and
        // three clicks move it from MESSAGE through DIALOGUE and RADIO to COMMAND, as the saved
        // JSON shows.
        Game.run("click + Событие", "type 2 jf said", "click Добавить событие",
                "click + Событие", "click Тип: MESSAGE", "click Тип: DIALOGUE", "click Тип: RADIO", "type 2 /say jf", "click Добавить событие");
        String events = scene("jf_ed").getAsJsonArray("events").toString();
        assertTrue(events.contains("\"type\":\"MESSAGE\",\"value\":\"jf said\"") && events.contains("\"type\":\"COMMAND\",\"value\":\"/say jf\""), events);
        Game.run("click Туман / видимость катсцены", "click Свой туман в катсцене: ВЫКЛ");
        assertTrue(Game.text("click Сохранить и назад").contains("Director: туман/видимость сохранены для jf_ed"));
        assertTrue(scene("jf_ed").get("visualOverride").getAsBoolean());
        // Appends to the id field, so "jf_ed" becomes "jf_ed_r". Saving under the new id removes
        // the old file.
        Game.run("type 0 _r");
        assertTrue(Game.text("click Сохранить").contains("Director: сохранено jf_ed_r"));
        assertFalse(Files.exists(SCENES.resolve("jf_ed.json")));
        assertEquals(2, scene("jf_ed_r").getAsJsonArray("events").size());
        delete("jf_ed_r");
    }

    @Test
    void f3FreeCameraTakeMovesAndTurnsWithTheMouseF8SavesItAndF9CancelsAPovTake() throws Exception {
        create(12200, "jf_rec");
        Game.run("click Director 2 · запись / LookAt / актёры", "click Записать свободную камеру", "click Начать новый дубль · F8 завершить");
        double yaw = camera()[3];
        // Holding W and moving the mouse during the take should move only the free camera.
        // Alternating tick and frame gives both game logic and rendering a chance to apply the
        // input.
        Game.run("mouse 200 0", "hold W");
        for (int i = 0; i < 4; i++) Game.run("tick", "frame");
        double[] view = camera();
        Game.run("release W");
        assertEquals("at 12200.50 64.00 0.50", Game.text("where"), "the body keeps still");
        assertTrue(Math.hypot(view[0] - 12200.5, view[2] - 0.5) > 0.5, "the free camera moved");
        // 200 horizontal mouse units turn the free camera by 30 degrees here, and the saved take's
        // last key keeps that turn.
        assertEquals(yaw + 30, view[3], 0.01, "the mouse turned the free camera");
        // Ten more ticks record the camera standing still before F8 saves the take as the scene id
        // plus "_take_1".
        Game.run("tick 10", "frame");
        assertTrue(Game.text("key F8").contains("Director: сохранён дубль jf_rec_take_1"));
        assertTrue(Game.text("screen").contains("\"jf_rec_take_1 (Scene ID)\""));
        var keys = scene("jf_rec_take_1").getAsJsonArray("camera");
        assertTrue(keys.size() >= 2 && !keys.get(0).equals(keys.get(keys.size() - 1)), keys.toString());
        assertEquals(yaw + 30, keys.get(keys.size() - 1).getAsJsonObject().get("yaw").getAsDouble(), 0.01, "the take holds the turn");
        library(12200);
        select("jf_rec");
        Game.run("click Редактировать выбранную", "click Director 2 · запись / LookAt / актёры", "click Записать Player POV",
                "click Начать новый дубль · F8 завершить", "tick", "frame", "tick", "frame");
        // F9 cancels a Player POV take without writing the next take file.
        assertTrue(Game.text("key F9").contains("Director: запись отменена."));
        assertFalse(Files.exists(SCENES.resolve("jf_rec_take_2.json")));
        delete("jf_rec_take_1");
        delete("jf_rec");
    }

    @Test
    void f4LookAtActorEventAndEventListSaveToTheScene() throws Exception {
        Game.run("close", "gamemode creative", "tp 12300.5 64 0.5");
        spawnAhead("minecraft:zombie", "jf_f4");
        create(12300, "jf_look");
        // With the point set to eye position, the saved lookAt x equals the player's x of 12300.5.
        Game.run("click Director 2 · запись / LookAt / актёры", "click LookAt · цель камеры", "click Выключено", "click Точка = позиция глаз", "click Сохранить");
        JsonObject look = scene("jf_look").getAsJsonObject("lookAt");
        assertTrue(look.get("enabled").getAsBoolean() && look.get("x").getAsDouble() == 12300.5, look.toString());
        Game.run("click Действие NPC / актёра", "click Выбранный NPC", "click Добавить событие");
        JsonObject event = scene("jf_look").getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("ACTOR_WALK", event.get("type").getAsString());
        // The actor target is stored as a full UUID string of 36 characters, taken from the
        // selected mob.
        assertEquals(36, event.get("target").getAsString().length());
        Game.run("click Список событий · удалить", "click 0.00s · actor_walk", "click Удалить выбранное");
        assertEquals(0, scene("jf_look").getAsJsonArray("events").size());
        delete("jf_look");
    }

    @Test
    void f5PlaybackMovesTheCameraAndFiresMessageRadioCommandAndDialogueEvents() throws Exception {
        Files.writeString(SCENES.resolve("jf_play.json"), """
                {"id":"jf_play","durationTicks":40,"camera":[{"tick":0,"x":12400,"y":70,"z":0,"fov":60},
                 {"tick":40,"x":12420,"y":70,"z":0,"yaw":90,"fov":90,"interpolation":"LINEAR","ease":"LINEAR"}],
                 "events":[{"tick":1,"value":"jf hello"},{"tick":2,"type":"RADIO","value":"jf radio line","target":"Джей","extra":"101.7"},
                 {"tick":3,"type":"COMMAND","value":"/whiteout var set jf_cmd true"},{"tick":5,"type":"DIALOGUE","value":"Друг"}]}""");
        // A scene whose id starts with wdlg_ is checked to open its dialogue without moving the
        // camera.
        Files.writeString(SCENES.resolve("wdlg_jf.json"), "{\"id\":\"wdlg_jf\",\"events\":[{\"type\":\"DIALOGUE\",\"value\":\"Друг\"}]}");
        library(12400);
        select("jf_play");
        Game.run("click ▶ Проиграть выбранную");
        assertArrayEquals(new double[] {12400, 70, 0, 0, 60}, camera(), 1e-6);
        // The dialogue event at tick 5 opens a screen that must be closed before ticks 6–20 play
        // on; by then the camera is about half-way along its 40-tick move.
        String out = Game.text("tick 5", "screen", "close", "tick 15");
        assertTrue(out.contains("jf hello") && out.contains("Whiteout: SET jf_cmd"), out);
        assertTrue(out.contains("DialogueScreen \"Друг\""), out);
        double[] mid = camera();
        assertTrue(mid[0] > 12401 && mid[0] < 12419 && mid[4] > 60 && mid[4] < 90, Game.text("camera"));
        Game.run("key F7");
        // After F7 the camera returns to the player: x 12400.5 and the player's fov of 70 instead
        // of the scene's 60–90.
        assertArrayEquals(new double[] {12400.5, 70}, new double[] {camera()[0], camera()[4]}, 1e-6, "F7 stopped: the camera is the player's again");
        assertTrue(Game.text("/whiteout var get jf_cmd").contains("jf_cmd [BOOL] = true"));
        // The RADIO event's extra value names the frequency button under which its line is heard.
        assertTrue(Game.text("key R", "click 101.7 · Лесная частота", "frame").contains("jf radio line"));
        library(12400);
        select("wdlg_jf");
        assertTrue(Game.text("click ▶ Проиграть выбранную", "screen").contains("DialogueScreen \"Друг\""), "a wdlg_ scene plays its dialogue directly");
        assertEquals(12400.5, camera()[0], 1e-6);
        delete("wdlg_jf");
        delete("jf_play");
    }

    @Test
    void f6AreaNpcAndSignalTriggersSaveAndEachPlaysItsSceneOnce() throws Exception {
        Path dialogues = Path.of("config/whiteout/dialogues.json");
        JsonObject root = JsonParser.parseString(Files.readString(dialogues)).getAsJsonObject();
        // Adds a dialogue whose only choice sends the signal jf_signal, so pressing 1 in it fires
        // the signal trigger.
        root.getAsJsonObject("dialogues").add("jf_talk", JsonParser.parseString(
                "{\"lines\":[{\"text\":\"Сигнал?\",\"choices\":[{\"text\":\"Да\",\"command\":\"director_signal:jf_signal\"}]}]}"));
        Files.writeString(dialogues, root.toString());
        Files.writeString(SCENES.resolve("jf_trig.json"), "{\"id\":\"jf_trig\",\"durationTicks\":5,\"events\":[{\"value\":\"jf trigger scene\"}]}");
        Game.run("reload");
        library(12500);
        select("jf_trig");
        Game.run("click Триггеры запуска", "click + Вход в область", "click Сохранить", "click + ПКМ по NPC / сущности", "click Сохранить", "click + Сюжетный сигнал");
        set("(UUID / signal)", "jf_signal");
        Game.run("click Сохранить");
        String saved = Game.read("config/whiteout/cutscene_triggers.json");
        for (String type : new String[] {"ENTER_BOX", "INTERACT_ENTITY", "SIGNAL"}) assertTrue(saved.contains("\"type\": \"" + type + "\""), saved);
        double yaw = Math.toRadians(camera()[3]);
        // Six blocks behind the player, opposite spawnAhead's forward direction, so holding W
        // walks back into the area saved at the player's spot.
        String back = String.format(Locale.ROOT, "tp %.2f 64 %.2f", 12500.5 + 6 * Math.sin(yaw), 0.5 - 6 * Math.cos(yaw));
        Game.run("close", "close", back, "tick", "hold W");
        assertTrue(Game.text("tick 40", "release W", "tick 10").contains("jf trigger scene"), "walking into the area");
        // Leaving and re-entering the area does not replay the scene.
        assertFalse(Game.text(back, "tick 2", "tp 12500.5 64 0.5", "tick 10").contains("jf trigger scene"), "once");
        Game.run("spawn minecraft:villager 12510.5 64 10.5 jf_talk");
        assertTrue(Game.text("use entity jf_talk", "tick 10").contains("jf trigger scene"), "NPC trigger");
        Game.run("close", "use entity jf_talk", "tick 20");
        // The spent NPC trigger no longer starts the scene, so using the villager opens its own
        // dialogue.
        assertTrue(Game.text("screen").contains("DialogueScreen \"jf_talk\""), "the NPC trigger is spent, the dialogue opens");
        assertTrue(Game.text("press 1", "tick 10").contains("jf trigger scene"), "signal trigger");
        // The signal trigger also fires only once.
        assertFalse(Game.text("use entity jf_talk", "tick 20", "press 1", "tick 10").contains("jf trigger scene"), "once");
        delete("jf_trig");
        // Deleting the scene also strips its triggers from cutscene_triggers.json.
        assertFalse(Game.read("config/whiteout/cutscene_triggers.json").contains("jf_trig"), "deleting the scene removes its triggers");
    }

    @Test
    void f7ActorWalksToItsPointOverTicksStopsWithTheSessionAndAnUnknownActorIsReported() throws Exception {
        Game.run("close", "gamemode creative", "tp 12600.5 64 0.5");
        spawnAhead("minecraft:zombie", "jf_actor");
        double[] start = where("jf_actor");
        create(12600, "jf_act");
        // The actor's target point is where the player stands when the event is added, 12612.5;
        // the player then returns before playback.
        Game.run("click Director 2 · запись / LookAt / актёры", "tp 12612.5 64 0.5", "click Действие NPC / актёра", "click Выбранный NPC",
                "click Добавить событие", "tp 12600.5 64 0.5", "click Назад");
        String out = Game.text("click ▶ Проиграть", "tick 20", "key F7");
        assertFalse(out.contains("Whiteout:") || out.contains(ACTOR_ERROR), out);
        double[] stopped = where("jf_actor");
        // After 20 ticks the zombie has covered part of the twelve blocks but not reached the
        // point.
        assertTrue(stopped[0] > start[0] + 1 && stopped[0] < 12611, "walked part of the way: " + stopped[0]);
        Game.run("tick 40");
        // Forty more ticks with no session leave the actor where it stopped.
        assertArrayEquals(stopped, where("jf_actor"), 1e-9, "F7 ends the session and the actor is let go");
        Game.run("key F7");
        select("jf_act");
        Game.run("click ▶ Проиграть выбранную", "tick 120", "key F7");
        double[] end = where("jf_actor");
        // With 120 ticks the actor ends within 0.8 blocks of the point.
        assertTrue(Math.hypot(end[0] - 12612.5, end[1] - 0.5) < 0.8, "reached the point: " + end[0] + " " + end[1]);
        // An ACTOR_WAIT event whose UUID matches no spawned entity must produce ACTOR_ERROR.
        Files.writeString(SCENES.resolve("jf_ghost.json"), "{\"id\":\"jf_ghost\",\"events\":[{\"type\":\"ACTOR_WAIT\",\"target\":\"00000000-0000-0000-0000-00000000f00d\"}]}");
        library(12600);
        select("jf_ghost");
        assertTrue(Game.text("click ▶ Проиграть выбранную", "tick", "key F7").contains(ACTOR_ERROR));
        delete("jf_ghost");
        delete("jf_act");
    }

    @Test
    void f8DirectorActorScreenAndEasyNpcEventsPoseAndAnimateAnEasyNpc() throws Exception {
        // Sneaking while using the NPC opens its menu, from which the Director Actor screen is
        // reached.
        Game.run("close", "gamemode creative", "tp 12700.5 64 0.5", "spawn easy_npc:humanoid 12700.5 64 3.5 jf_npc", "sneak on", "use entity jf_npc", "click Director Actor");
        // The frame text lists "UUID: " followed by the id up to the line break.
        String uuid = Game.text("frame").split("UUID: ")[1].split("\n")[0];
        set("(Pose)", "crouching");
        Game.run("click Применить pose");
        assertTrue(Game.text("where jf_npc").endsWith("pose crouching animation none"));
        set("(Pose)", "flying");
        // An unsupported pose is reported in chat.
        assertTrue(Game.text("click Применить pose").contains("Director: поза не найдена или не поддерживается этой моделью: flying"));
        set("(Animation)", "wave");
        Game.run("click Loop: OFF", "click ▶ Animation", "tick 50");
        // Fifty ticks pass and the looped animation is still listed.
        assertTrue(Game.text("where jf_npc").endsWith("animation wave (LOOP)"), "a looped animation outlasts its length");
        Game.run("click ■ Stop animation");
        assertTrue(Game.text("where jf_npc").endsWith("animation none"));
        // A second stop, with no animation running, is refused by Easy NPC and reported.
        assertTrue(Game.text("click ■ Stop animation").contains("Director: Easy NPC отклонил запрос анимации."));
        Game.run("close", "close", "sneak off");
        // The pose event at tick 5 targets the NPC by the UUID read above; ten ticks of playback
        // are enough for it to apply.
        Files.writeString(SCENES.resolve("jf_easy.json"), "{\"id\":\"jf_easy\",\"durationTicks\":40,\"events\":[{\"tick\":5,\"type\":\"EASY_NPC_POSE\",\"value\":\"sleeping\",\"target\":\"" + uuid + "\"}]}");
        library(12700);
        select("jf_easy");
        Game.run("click ▶ Проиграть выбранную", "tick 10");
        assertTrue(Game.text("where jf_npc").contains("pose sleeping"));
        Game.run("key F7");
        delete("jf_easy");
    }

    @Test
    void actorSessionDrivesAtMost32Actors() throws Exception {
        Game.run("close", "gamemode creative", "tp 12800.5 64 0.5");
        create(12800, "jf_crowd");
        Game.run("click Director 2 · запись / LookAt / актёры");
        for (int i = 0; i < 33; i++) {
            Game.run("tp " + (12800 + 3 * i) + ".5 64 0.5");
            spawnAhead("minecraft:zombie", "jf_crowd" + i);
            // Each spawn stands 3 blocks further along x, giving 33 separate actor events. The
            // button is clicked through walk, run and stop before selecting the NPC.
            Game.run("click Действие NPC / актёра", "click Идти в точку", "click Бежать в точку", "click Остановить", "click Выбранный NPC", "click Добавить событие");
        }
        assertEquals(33, scene("jf_crowd").getAsJsonArray("events").size());
        String out = Game.text("click Назад", "click ▶ Проиграть", "tick", "key F7");
        assertTrue(out.contains("Director: не больше 32 актёров одновременно."), out);
        // Splitting with limit -1 keeps a trailing empty part, so the part count minus one is the
        // number of warnings: exactly one per playback.
        assertEquals(1, out.split("не больше 32", -1).length - 1, out);
        delete("jf_crowd");
    }
}
