// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

/**
 * Builds text from a literal or a translation key with arguments, followed by appended siblings,
 * and getString joins them. Translations come only from each assets/<namespace>/lang/en_us.json on
 * the class path, read once into a shared map. The game, unlike this stub, uses the player's
 * selected language.
 */
public class class_5250 implements class_2561 {
    private static Map<String, String> lang;
    private final String literal, key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }
    public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        for (class_2561 s : siblings) out.append(s.getString());
        return out.toString();
    }
    @Override public String toString() { return getString(); }

    private String translate() {
        String pattern = lang().getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
        try { return args.length == 0 ? pattern : String.format(pattern, shown); } catch (IllegalFormatException e) { return pattern; }
    }

    /** Every {@code assets/<namespace>/lang/en_us.json} on the class path, read once. */
    private static synchronized Map<String, String> lang() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = class_5250.class.getClassLoader();
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                List<String> names = new ArrayList<>();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) { dirs.forEach(d -> names.add("assets/" + d.getFileName() + "/lang/en_us.json")); }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    for (JarEntry e : java.util.Collections.list(jar.getJarFile().entries()))
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) names.add(e.getName());
                }
                for (String name : names) {
                    URL file = cl.getResource(name);
                    if (file == null) continue;
                    try (InputStream in = file.openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        o.entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            // no language file: keys are shown as they are
        }
        return lang;
    }
}
