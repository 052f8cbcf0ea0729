package dev.whiteout;

import host.Launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the mod once per test run through the launcher, in the working directory, the way a
 * player starts it, and runs typed lines. Tests read back what was printed and the files written.
 */
public final class Game {
    private static Launcher launcher;

    /** Runs each line in turn and returns every line printed meanwhile. */
    public static synchronized List<String> run(String... lines) {
        if (launcher == null) boot();
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(launcher.run(line));
        return out;
    }

    /** The same, joined with newlines, for contains checks. */
    public static String text(String... lines) { return String.join("\n", run(lines)); }

    /** The index of the open screen's first widget whose listing contains that text. */
    public static String widget(String text) {
        for (String line : run("screen")) if (line.startsWith("  ") && line.contains(text)) return line.strip().split(" ")[0];
        throw new AssertionError("no widget " + text);
    }

    public static String read(String path) throws IOException { return Files.readString(Path.of(path)); }

    private static void boot() {
        try {
            for (String dir : new String[] {"world", "config", "resourcepacks"}) {
                if (!Files.exists(Path.of(dir))) continue;
                try (Stream<Path> files = Files.walk(Path.of(dir))) {
                    for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
            launcher = Launcher.boot(Path.of(""));
        } catch (Exception e) {
            throw new IllegalStateException("The game did not start", e);
        }
    }

    private Game() {
    }
}
