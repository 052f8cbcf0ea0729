package dev.whiteout;

/**
 * The zone music slots that ZoneAudio plays as whiteout:music_slot_N. Slot 0 is a zone without
 * music; slots 1 to COUNT are built-in tracks that the music library can replace.
 */
public final class MusicCatalog {
    public static final int COUNT = 20;

    public static String name(int slot) {
        if (slot <= 0) return "нет";
        return "Встроенный трек " + slot;
    }

    private MusicCatalog() {
    }
}
