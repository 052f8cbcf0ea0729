/*
 * Static wrapper that calls DialogueManager.load; the class cannot be instantiated.
 */
package dev.whiteout.power;

import dev.whiteout.client.DialogueManager;

public final class DialogueManagerReload {
    private DialogueManagerReload() {}

    public static void reload() { DialogueManager.load(); }
}
