/*
 * Resolves who is speaking in a dialogue bubble and draws that speaker's face into a small panel,
 * falling back to a text initial. drawAvatar calls drawPortrait, which reads the bubble's speaker
 * and avatar strings through cached reflection. It draws the local player's own face when those
 * strings name the player, and otherwise asks resolve for an entity near the player. resolve keeps
 * static cache state keyed by speaker, avatar and world, and rescans only after 30 units of
 * method_8510 have passed. hintNpc supplies a fallback UUID and clears that cache, so the next
 * draw rescans.
 */
package dev.whiteout.power;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_742;
import net.minecraft.class_7532;

/** Client-side NPC resolver for story portraits. */
public final class StoryPortraits {
    private StoryPortraits() {
    }

    /**
     * The speaker and avatar methods below belong to this class; a bubble of a different class
     * triggers a fresh lookup.
     */
    private static Class<?> bubbleType;
    private static Method speakerMethod;
    private static Method avatarMethod;
    /**
     * Last scan result for cachedKey; a null result is cached too, so a miss is not retried until
     * nextScan is reached.
     */
    private static class_1297 cachedNpc;
    private static String cachedKey = "";
    private static long nextScan;
    /**
     * A different world object clears cachedNpc and cachedKey before any cached result is used.
     */
    private static Object lastWorld;
    /**
     * Speaker name and UUID from hintNpc, used by resolve only when the avatar string does not
     * parse as a UUID.
     */
    private static String hintSpeaker = "";
    private static UUID hintUuid;

    /** Remembers the entity id hinted for a speaker when exactly one id is given. */
    public static void hintNpc(String speaker, List<String> ids) {
        hintSpeaker = speaker;
        // Any earlier hint is dropped first, so a list with zero or several ids, or a malformed
        // id, leaves no UUID hint; clearing the cache makes the next resolve rescan with the new
        // hint.
        hintUuid = null;
        cachedKey = "";
        cachedNpc = null;
        if (ids != null && ids.size() == 1) try {
            hintUuid = UUID.fromString(ids.getFirst());
        } catch (IllegalArgumentException ignored) {
        }
    }

    /** Draws the speaker's portrait, falling back to the centered initial. */
    public static void drawAvatar(class_332 gfx, class_327 font, String initial, int textX,
                                  int textY, int color, Object bubble, class_1297 entity,
                                  int x, int y) {
        // A false result means no portrait was drawn, so the initial is drawn at textX instead.
        if (!drawPortrait(gfx, bubble, entity, x, y))
            gfx.method_25300(font, initial, textX, textY, color);
    }

    private static boolean drawPortrait(class_332 gfx, Object bubble, class_1297 direct,
                                        int x, int y) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || bubble == null) return false;
        try {
            // The lookup runs once per bubble class; both methods are found by name with no
            // parameters and made accessible.
            if (bubbleType != bubble.getClass()) {
                bubbleType = bubble.getClass();
                speakerMethod = bubbleType.getDeclaredMethod("speaker");
                speakerMethod.setAccessible(true);
                avatarMethod = bubbleType.getDeclaredMethod("avatar");
                avatarMethod.setAccessible(true);
            }
        } catch (Exception | LinkageError e) {
            // A bubble class without these methods yields the text fallback rather than an error.
            return false;
        }
        try {
            String speaker = (String) speakerMethod.invoke(bubble);
            String avatar = (String) avatarMethod.invoke(bubble);
            if (speaker == null) speaker = "";
            if (avatar == null) avatar = "";
            // The 28-square backing box starts 2 in from the panel corner and the 24-square face 4
            // in, leaving a 2-pixel margin; with x = 10 the box spans 12 to 40 and the face 14 to
            // 38.
            int innerX = x + 2;
            int innerY = y + 2;
            int faceX = x + 4;
            int faceY = y + 4;
            int faceSize = 24;
            // Checked before resolve, so names like "me" never cause an entity scan.
            if (isPlayer(speaker, avatar, mc)) {
                gfx.method_25294(innerX, innerY, innerX + 28, innerY + 28, 0xFF22262E);
                class_7532.method_52722(gfx, mc.field_1724.method_52814(), faceX, faceY, faceSize);
                return true;
            }
            class_1297 entity = resolve(mc, direct, speaker, avatar);
            if (entity instanceof class_742 player) {
                gfx.method_25294(innerX, innerY, innerX + 28, innerY + 28, 0xFF22262E);
                class_7532.method_52722(gfx, player.method_52814(), faceX, faceY, faceSize);
                return true;
            }
            // No entity, or one that is neither class_742 nor class_1309, falls back to the
            // initial.
            if (!(entity instanceof class_1309 living)) return false;
            gfx.method_25294(innerX, innerY, innerX + 28, innerY + 28, 0xFF22262E);
            // MC inventory-style portrait anchored exactly in the NPC panel.
            gfx.method_44379(faceX, faceY, faceX + faceSize, faceY + faceSize);
            // The finally pairs method_44380 with the method_44379 call even when method_2486
            // throws; that exception then reaches the outer catch and gives false.
            try {
                class_490.method_2486(gfx,
                        x - 30, y - 32, x + 61, y + 79, 40, 0F, 0, 0, living);
            } finally {
                gfx.method_44380();
            }
            return true;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    private static boolean isPlayer(String name, String avatar, class_310 mc) {
        // Both strings are trimmed and lowercased in Locale.ROOT, so " Me " matches "me" and
        // avatar "SELF" matches "self"; the player's own name is lowercased but not trimmed.
        String normName = name.trim().toLowerCase(Locale.ROOT);
        String normAvatar = avatar.trim().toLowerCase(Locale.ROOT);
        return normName.equals("я") || normName.equals("me") || normName.equals("player")
                || normName.equals(mc.field_1724.method_5477().getString().toLowerCase(Locale.ROOT))
                || normAvatar.equals("player") || normAvatar.equals("self") || normAvatar.equals("я");
    }

    private static class_1297 resolve(class_310 mc, class_1297 direct, String name, String avatar) {
        // An entity passed in directly wins whenever its method_5805 is true, bypassing the cache.
        if (direct != null && direct.method_5805()) return direct;
        // A change in either string starts a new scan; name "guide" with an empty avatar gives the
        // key "guide|".
        String key = name + "|" + avatar;
        if (mc.field_1687 != lastWorld) {
            cachedNpc = null;
            cachedKey = "";
            lastWorld = mc.field_1687;
        }
        // Within the rescan window the cached entity is returned only while its method_5805 is
        // true, otherwise null, without rescanning.
        if (Objects.equals(key, cachedKey) && mc.field_1687.method_8510() < nextScan)
            return cachedNpc != null && cachedNpc.method_5805() ? cachedNpc : null;

        cachedNpc = null;
        cachedKey = key;
        // Key and expiry are stored before scanning, so a failed lookup is also reused for the
        // next 30 units.
        nextScan = mc.field_1687.method_8510() + 30;
        UUID id = null;
        try {
            // An avatar of "uuid:" followed by a UUID, or a bare UUID, selects by id; anything
            // else falls back to the hint, which applies only when the name equals hintSpeaker
            // exactly.
            id = UUID.fromString(avatar.startsWith("uuid:") ? avatar.substring(5) : avatar);
        } catch (IllegalArgumentException ignored) {
        }
        final UUID uuid = id != null ? id
                : name.equals(hintSpeaker) ? hintUuid : null;
        class_1297 unique = null;
        boolean ambiguous = false;
        // Candidates lie in a box around the player's method_24515 grown by 48.0, excluding
        // field_1724 itself. With a UUID the match is by method_5667 alone; without one a
        // candidate must pass method_16914 or be a class_742, and its name must equal the speaker
        // ignoring case.
        for (class_1297 e : mc.field_1687.method_8333(mc.field_1724,
                new class_238(mc.field_1724.method_24515()).method_1014(48.0),
                candidate -> uuid != null && uuid.equals(candidate.method_5667())
                        || uuid == null && (candidate.method_16914()
                        || candidate instanceof class_742)
                        && candidate.method_5477().getString().equalsIgnoreCase(name))) {
            if (uuid != null) {
                cachedNpc = e;
                break;
            }
            // A second name match makes the result ambiguous, so no entity is chosen rather than
            // guessing.
            if (unique != null) {
                ambiguous = true;
                break;
            }
            unique = e;
        }
        // With a UUID, cachedNpc already holds the first match or stays null.
        if (uuid == null && !ambiguous) cachedNpc = unique;
        return cachedNpc;
    }
}
