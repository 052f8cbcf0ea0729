// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.Map;
import java.util.function.Consumer;

/** A chunk column: one section per 16 blocks of height. */
public class class_2818 {
    private final class_1937 world;
    private final class_1923 pos;
    private final class_2826[] sections;

    public class_2818(class_1937 world, class_1923 pos, class_2826[] sections) { this.world = world; this.pos = pos; this.sections = sections; }
    static class_2826[] hostEmpty() {
        class_2826[] s = new class_2826[class_1937.SECTIONS];
        for (int i = 0; i < s.length; i++) s[i] = new class_2826(null);
        return s;
    }
    public class_1937 method_12200() { return world; }
    public class_1923 method_12004() { return pos; }
    public class_2826[] method_12006() { return sections; }
    class_2680 hostGet(class_2338 p) { int i = (p.method_10264() - class_1937.BOTTOM) >> 4; return i < 0 || i >= sections.length ? null : sections[i].hostGet(p); }
    void hostSet(class_2338 p, class_2680 s) { sections[(p.method_10264() - class_1937.BOTTOM) >> 4].hostSet(p, s); }

    /** Reads the sections written by {@link class_6603#method_38591}. */
    public void method_12224(class_2540 buf, Map<?, ?> heightmaps, Consumer<class_6603.class_6605> blockEntities) {
        method_38289();
        for (class_2826 section : sections) section.method_12258(buf);
    }
    /** Before the sections are read; the stand-in's block entities are shared with the server and stay. */
    public void method_38289() { }
}
