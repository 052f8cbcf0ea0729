// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Text renderer: every character is 6 pixels wide, a line is 9 pixels high. */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) { return text == null ? 0 : text.length() * 6; }
    public int method_27525(class_2561 text) { return method_1727(text.getString()); }
    public int method_30880(class_5481 text) { return method_1727(text.hostText()); }
    public String method_27523(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width / 6))); }

    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && method_1727(line + " " + word) > width) { lines.add(class_5481.hostOf(line.toString())); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(class_5481.hostOf(line.toString()));
        }
        return lines;
    }
}
