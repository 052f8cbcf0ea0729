// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.List;

/** The client's sound manager; the client ticks it with hostTick() every client tick. */
public class class_1144 {
    private final class_1140 system = new class_1140();
    private final class_1142 music = new class_1142(this);

    public void method_4873(class_1113 sound) { system.play(sound); }
    public void method_4870(class_1113 sound) { system.stop(sound); }
    public boolean method_4877(class_1113 sound) { return system.isPlaying(sound); }

    /** One client tick: the music tracker, then the ticked sounds. */
    public void hostTick() {
        music.method_18669();
        system.tick();
    }

    public class_1142 hostMusic() { return music; }

    /** What plays now, in start order. */
    public List<class_1113> hostPlaying() { return system.sounds(); }

    /** The volume a playing sound plays at, or null when it does not play. */
    public Float hostVolume(class_1113 sound) { return system.volume(sound); }
}
