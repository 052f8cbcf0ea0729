// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

/** Holds the command tree, parses typed text against it and runs the command it names. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    /** How far a text parsed: the context built, where reading stopped, and the errors of the branches tried there. */
    public record ParseResults<S>(CommandContext<S> context, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions) { }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) { return parseNodes(root, new StringReader(command), new CommandContext<>(source)); }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.relevant(original)) {
            if (!child.canUse(contextSoFar.getSource())) continue;
            CommandContext<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        for (ParseResults<S> p : potentials) if (!p.reader().canRead() && p.exceptions().isEmpty()) return p;
        for (ParseResults<S> p : potentials) if (!p.reader().canRead()) return p;
        for (ParseResults<S> p : potentials) if (p.exceptions().isEmpty()) return p;
        if (!potentials.isEmpty()) return potentials.getFirst();
        return new ParseResults<>(contextSoFar, original, errors);
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.exceptions().size() == 1) throw parse.exceptions().values().iterator().next();
            boolean none = parse.context().isEmpty();
            throw new CommandSyntaxException(none ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", true, reader.getString(), reader.getCursor());
        }
        Command<S> command = parse.context().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", true, reader.getString(), reader.getCursor());
        // Runs only the command of the final context; real Brigadier also follows redirect and
        // fork nodes and notifies its result consumers, none of which this stub can express.
        return command.run(parse.context());
    }
}
