// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The host's part: reads fabric.mod.json, applies the mod's mixins, then hands the game to a
 * session loaded through the transforming loader. Usage: {@code Launcher.boot(runDir)} then
 * {@code run(line)} per typed line; runDir should be the working directory (the game dir).
 */
public final class Launcher {
    private final Predicate<String> session;
    private boolean stopped;

    private Launcher(Predicate<String> session) { this.session = session; }

    /** Starts the mod, the server and the client player in runDir (world saved under runDir/world). */
    @SuppressWarnings("unchecked")
    public static synchronized Launcher boot(Path runDir) throws Exception {
        JsonObject mod;
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        MixinHost.start(names(mod.get("mixins"), "config"));
        ClassLoader game = MixinHost.newLoader();
        Thread.currentThread().setContextClassLoader(game);
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        Object session = Class.forName("host.Session", true, game)
                .getConstructor(Path.class, String.class, String.class, List.class, List.class)
                .newInstance(runDir.toAbsolutePath().normalize(), mod.get("id").getAsString(), mod.get("version").getAsString(),
                        names(entrypoints.get("main"), "value"), names(entrypoints.get("client"), "value"));
        return new Launcher((Predicate<String>) session);
    }

    /** Plain strings, or objects carrying the name under key, in file order. */
    private static List<String> names(JsonElement list, String key) {
        List<String> out = new ArrayList<>();
        if (list != null) for (JsonElement e : list.getAsJsonArray()) out.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
        return out;
    }

    /** Runs one typed line and returns the lines printed while it ran. */
    public List<String> run(String line) {
        int from = Host.OUTPUT.size();
        if (!stopped) {
            try {
                stopped = !session.test(line);
            } catch (RuntimeException | LinkageError e) {
                Host.print("[crash] " + e);
                e.printStackTrace();
            }
        }
        synchronized (Host.class) { return new ArrayList<>(Host.OUTPUT.subList(from, Host.OUTPUT.size())); }
    }

    /** True after quit. */
    public boolean stopped() { return stopped; }

    public static void main(String[] args) throws Exception {
        Launcher launcher = boot(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !launcher.stopped && (line = in.readLine()) != null; ) launcher.run(line);
        if (!launcher.stopped) launcher.run("quit");
        System.out.flush();
        System.exit(0);
    }
}
