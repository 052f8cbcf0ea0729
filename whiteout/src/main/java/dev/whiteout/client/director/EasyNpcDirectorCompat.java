/*
 * Static entry points that pass director pose and animation requests on to Bridge.easyNpc. Before
 * sending, they check that Easy NPC is installed and that the target id parses as a UUID; either
 * failure only posts a message through Bridge.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.Bridge;
import dev.whiteout.client.EasyNpcCompat;

import java.util.UUID;

public final class EasyNpcDirectorCompat {
    private EasyNpcDirectorCompat() {}

    public static void setPose(String uuid, String pose) { run(uuid, "pose", pose, false); }
    public static void playAnimation(String uuid, String animation, boolean loop, int amount) { run(uuid, "animation", animation, loop); }
    public static void stopAnimation(String uuid) { run(uuid, "stop_animation", "", false); }

    private static void run(String uuidText, String action, String value, boolean loop) {
        if (!EasyNpcCompat.installed()) { Bridge.message("Whiteout Director: Easy NPC не установлен."); return; }
        // The parse is only a check: null becomes an empty string and fails. When it succeeds, the
        // untrimmed text is what gets sent.
        try { UUID.fromString(uuidText == null ? "" : uuidText.trim()); } catch (Exception ignored) {
            Bridge.message("Director: неверный UUID NPC"); return;
        }
        Bridge.easyNpc(uuidText, action, value, loop);
    }
}
