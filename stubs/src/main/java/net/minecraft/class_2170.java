// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/** CommandManager: the server's command tree; creating it fires CommandRegistrationCallback, as Fabric does. */
public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() { CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { }, class_5364.field_25421); }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** executeWithPrefix: parses and runs command text (a leading "/" is dropped); errors go to the source as the game words them. */
    public void method_44252(class_2168 source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(text, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            if (e.context() != null) source.method_9213(class_2561.method_43470(here(e)));
        } catch (RuntimeException e) {
            System.err.println("Command exception: /" + text + ": " + e);
            // The game shows the exception's message when the player hovers the error; printed here after it.
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"
                    + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")")));
        }
    }

    /** The error line under a parse error: the input before the cursor (at most 10 characters), the rest, then the marker. */
    private static String here(CommandSyntaxException e) {
        int i = Math.min(e.input.length(), e.cursor);
        return (i > 10 ? "..." : "") + e.input.substring(Math.max(0, i - 10), i) + e.input.substring(i) + "<--[HERE]";
    }

    /** RegistrationEnvironment; the stand-in server is the integrated one. */
    public enum class_5364 { field_25421 }
}
