package dev.whiteout.power;

public final class ZoneMusicContinuity {
    private ZoneMusicContinuity() {
    }

    /** Folds soundtrack slots 1-16 onto a seven-track cycle; other keys pass through. */
    public static String canonicalKey(String key) {
        if (key == null || !key.startsWith("music:")) return key;
        try {
            // A non-numeric suffix leaves the key unchanged.
            int slot = Integer.parseInt(key.substring(6));
            // For example, slot 8 maps to 1 and slot 16 maps to 2. Slots outside 1-16, such as 0
            // or 20, keep their number.
            int track = slot >= 1 && slot <= 16 ? (slot - 1) % 7 + 1 : slot;
            return "music:" + track;
        } catch (NumberFormatException ignored) {
            return key;
        }
    }
}
