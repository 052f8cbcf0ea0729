// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.brigadier.exceptions;

/** A parse or run error of a command: the message as the game words it, and where in the input it happened. */
public class CommandSyntaxException extends Exception {
    public final boolean unknown;
    public final String input;
    public final int cursor;

    public CommandSyntaxException(String message, boolean unknown, String input, int cursor) {
        super(message, null, false, false);
        this.unknown = unknown;
        this.input = input;
        this.cursor = cursor;
    }

    public CommandSyntaxException(String message) { this(message, false, null, -1); }

    /** The input up to the error (at most its last 10 characters), as the game marks it. */
    public String context() {
        if (input == null || cursor < 0) return null;
        int i = Math.min(input.length(), cursor);
        return (i > 10 ? "..." : "") + input.substring(Math.max(0, i - 10), i) + "<--[HERE]";
    }
}
