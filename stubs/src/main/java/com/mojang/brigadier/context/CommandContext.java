// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

/** The source and the parsed arguments of one command run; the parser copies it per branch. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;
    Command<S> command;
    int nodes;

    public CommandContext(S source) { this(source, new LinkedHashMap<>(), null, 0); }

    private CommandContext(S source, Map<String, Object> arguments, Command<S> command, int nodes) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
    }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public boolean isEmpty() { return nodes == 0; }
    public CommandContext<S> copy() { return new CommandContext<>(source, new LinkedHashMap<>(arguments), command, nodes); }
    public void withNode(Command<S> command) { this.command = command; nodes++; }
    public void withArgument(String name, Object value) { arguments.put(name, value); }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!type.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
        return type.cast(value);
    }
}
