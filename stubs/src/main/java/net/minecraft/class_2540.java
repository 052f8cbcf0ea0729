// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.nio.charset.StandardCharsets;

/** PacketByteBuf: a netty buffer with the game's own encodings (VarInt, strings, ids, positions). */
public class class_2540 extends WrappedByteBuf {
    public class_2540(ByteBuf parent) { super(parent); }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) { writeByte((value & 0x7F) | 0x80); value >>>= 7; }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10788(String text, int maxLength) {
        // Throws IllegalStateException where the game throws netty's EncoderException for text
        // that is too long.
        if (text.length() > maxLength) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // Rejections here and below throw IllegalStateException, where the game throws netty's
        // DecoderException.
        if (length < 0 || length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is not valid: " + length + " (max " + maxLength * 3 + ")");
        if (length > readableBytes()) throw new IllegalStateException("Not enough bytes for a string of " + length);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public class_2540 method_10813(byte[] bytes) { method_10804(bytes.length); writeBytes(bytes); return this; }

    public byte[] method_10803(int maxSize) {
        int length = method_10816();
        if (length < 0 || length > maxSize) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        if (length > readableBytes()) throw new IllegalStateException("Not enough bytes for a byte array of " + length);
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return bytes;
    }

    public class_2540 method_10812(class_2960 id) { return method_10788(id.toString(), 32767); }

    public class_2960 method_10810() {
        String text = method_10800(32767);
        return class_2960.method_60654(text);
    }

    /**
     * Writes three 4-byte ints (12 bytes), while the game packs the position into one 8-byte long,
     * so these bytes do not match its wire format.
     */
    public class_2540 method_10807(class_2338 pos) { writeInt(pos.method_10263()); writeInt(pos.method_10264()); writeInt(pos.method_10260()); return this; }

    public class_2338 method_10811() { return new class_2338(readInt(), readInt(), readInt()); }

    public class_2540 method_53002(int value) { writeInt(value); return this; }

    public class_2540 method_52974(long value) { writeLong(value); return this; }

    public class_2540 method_52964(boolean value) { writeBoolean(value); return this; }

    public class_2540 method_52940(double value) { writeDouble(value); return this; }

    public class_2540 method_52979(byte[] into) { readBytes(into); return this; }

    public class_2540 method_52994(int length) { skipBytes(length); return this; }
}
