// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** One node of the command tree: the root, a literal word, or a typed argument (type != null). */
public class CommandNode<S> {
    public final String name;
    public final ArgumentType<?> type;
    public Command<S> command;
    public Predicate<S> requirement;
    public SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, CommandNode<S>> arguments = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public boolean canUse(S source) { return requirement.test(source); }

    /** Adds a child; a child of the same name is merged, as when several mods register under one root. */
    public void addChild(CommandNode<S> node) {
        Map<String, CommandNode<S>> map = node.type == null ? literals : arguments;
        CommandNode<S> old = map.get(node.name);
        if (old == null) {
            map.put(node.name, node);
            return;
        }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> child : node.children()) old.addChild(child);
    }

    public Collection<CommandNode<S>> children() {
        List<CommandNode<S>> all = new java.util.ArrayList<>(literals.values());
        all.addAll(arguments.values());
        return all;
    }

    /** A literal that matches the next word hides the argument siblings, as in the game. */
    public Collection<CommandNode<S>> relevant(StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = literals.get(space < 0 ? rest : rest.substring(0, space));
        return literal != null ? List.of(literal) : arguments.values();
    }

    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (type == null) {
            if (!reader.getRemaining().startsWith(name)) throw reader.error("Expected literal " + name);
            reader.setCursor(reader.getCursor() + name.length());
        } else {
            context.withArgument(name, type.parse(reader));
        }
        context.withNode(command);
    }
}
