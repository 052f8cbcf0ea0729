// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** BundleS2CPacket: packets applied together, in order. */
public final class class_8042 implements class_2596<class_2602> {
    private final List<class_2596<? super class_2602>> packets = new ArrayList<>();

    public class_8042(Iterable<class_2596<? super class_2602>> packets) { packets.forEach(this.packets::add); }

    @Override public void hostApply() { for (class_2596<? super class_2602> p : packets) p.hostApply(); }
}
