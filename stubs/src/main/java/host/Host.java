// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package host;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The host's glue: what a player sees printed, and the single-threaded task queue. */
public final class Host {
    /** Every printed line, so a test can read back what the player was shown. */
    public static final List<String> OUTPUT = new ArrayList<>();
    private static final ArrayDeque<Runnable> TASKS = new ArrayDeque<>();

    public static synchronized void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    public static synchronized void later(Runnable task) { TASKS.add(task); }

    /** Runs queued tasks, and the tasks they queue, until none is left. */
    public static void pump() {
        for (int i = 0; i < 100_000; i++) {
            Runnable task;
            synchronized (Host.class) { task = TASKS.poll(); }
            if (task == null) return;
            task.run();
        }
    }

    private Host() {
    }
}
