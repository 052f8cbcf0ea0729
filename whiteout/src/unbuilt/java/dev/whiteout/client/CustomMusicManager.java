/*
 * Keeps the music-import API in place with import disabled. Each call is synchronized and changes
 * nothing, the custom checks and counts report none, the import and remove calls return fixed
 * Russian notices, and slot names come straight from MusicCatalog.
 */
package dev.whiteout.client;

import dev.whiteout.MusicCatalog;

import java.nio.file.Path;

/** External music import is disabled; embedded tracks are the only source. */
public final class CustomMusicManager {

    public static final String PACK_FOLDER = "Whiteout_Custom_Music";
    /**
     * Resolves to "file/Whiteout_Custom_Music", a file-prefixed form of PACK_FOLDER.
     */
    public static final String PACK_ID = "file/" + PACK_FOLDER;
    private CustomMusicManager() {
    }

    public static synchronized void init() { }
    /**
     * Returns the embedded track name for the slot, since hasCustom never reports an override.
     */
    public static synchronized String displayName(int slot) { return MusicCatalog.name(slot); }
    public static synchronized boolean hasCustom(int slot) { return false; }
    public static synchronized String importWithDialog(int slot) { return "Импорт внешней музыки отключён. Все композиции встроены в Whiteout."; }
    public static synchronized String importPackWithDialog() { return "Импорт внешней музыки отключён. Все композиции встроены в Whiteout."; }
    static synchronized String importFile(int slot, Path file) { return "Импорт внешней музыки отключён. Все композиции встроены в Whiteout."; }
    public static synchronized String remove(int slot) { return "Встроенные треки не удаляются из игры"; }
    public static synchronized int customCount() { return 0; }
}
