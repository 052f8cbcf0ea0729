// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** ItemGroup: a creative tab with a name, an icon and the entries its collector adds. */
public class class_1761 {
    private final class_2561 name;
    private final Supplier<class_1799> icon;
    private final class_7914 collector;

    private class_1761(class_2561 name, Supplier<class_1799> icon, class_7914 collector) { this.name = name; this.icon = icon; this.collector = collector; }

    public class_2561 hostName() { return name; }

    public class_1799 hostIcon() { return icon == null ? null : icon.get(); }

    /** The stacks the group's own collector adds, in order. */
    public List<class_1799> hostEntries() {
        List<class_1799> out = new ArrayList<>();
        if (collector != null) collector.accept(new class_8128(), item -> out.add(new class_1799(item)));
        return out;
    }

    /** Entries: what a collector adds to. */
    public interface class_7704 { void method_45421(class_1935 item); }

    /** DisplayContext. */
    public record class_8128() { }

    /** EntryCollector. */
    public interface class_7914 { void accept(class_8128 context, class_7704 entries); }

    /** Builder. */
    public static class class_7913 {
        private class_2561 name;
        private Supplier<class_1799> icon;
        private class_7914 collector;

        public class_7913 method_47321(class_2561 name) { this.name = name; return this; }
        public class_7913 method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public class_7913 method_47317(class_7914 collector) { this.collector = collector; return this; }
        public class_1761 method_47324() { return new class_1761(name, icon, collector); }
    }
}
