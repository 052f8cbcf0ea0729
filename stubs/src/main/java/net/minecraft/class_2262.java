// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** BlockPosArgumentType: "x y z", each an integer or ~ / ~offset relative to the source's position. */
public class class_2262 implements ArgumentType<class_2262.Coordinates> {
    /** The three parsed coordinates; a relative one holds its offset. */
    public record Coordinates(double[] value, boolean[] relative) {
        class_2338 resolve(class_243 at) {
            double[] base = {at.field_1352, at.field_1351, at.field_1350};
            double[] p = new double[3];
            for (int i = 0; i < 3; i++) p[i] = relative[i] ? base[i] + value[i] : value[i];
            return class_2338.method_49637(p[0], p[1], p[2]);
        }
    }

    public static class_2262 method_9698() { return new class_2262(); }

    /** getValidBlockPos: the position, refused outside the world's allowed boundaries. */
    public static class_2338 method_48299(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2338 pos = context.getArgument(name, Coordinates.class).resolve(context.getSource().method_9222());
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (x < -30_000_000 || z < -30_000_000 || x >= 30_000_000 || z >= 30_000_000 || y < -20_000_000 || y >= 20_000_000)
            throw new CommandSyntaxException("That position is outside the allowed boundaries.");
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            if (!reader.canRead()) throw reader.error("Expected a block position");
            relative[i] = reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') value[i] = reader.readDouble();
            } else {
                value[i] = reader.readInt();
            }
        }
        return new Coordinates(value, relative);
    }
}
