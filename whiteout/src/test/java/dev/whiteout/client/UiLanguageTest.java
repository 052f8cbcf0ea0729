/*
 * Tests UiLanguage, which keeps its current language in static state and saves the choice to a
 * text file in the working directory. Russian is the source text. In English, tr maps whole
 * strings and known pieces inside longer ones, and leaves other text unchanged. The test first
 * forces Russian, then checks that init reads a saved "EN" and that toggle writes "ru" back.
 */
package dev.whiteout.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class UiLanguageTest {
    private static final Path FILE = Path.of("config/whiteout/ui-language.txt");

    @Test
    void englishComesFromTheSavedChoiceAndTranslatesWholeStringsBeforePiecesLongestFirst() throws Exception {
        // The language is static and may already be English from earlier code, so the test starts
        // from Russian.
        if (UiLanguage.english()) UiLanguage.toggle();
        assertEquals("Сохранить и назад", UiLanguage.tr("Сохранить и назад"), "Russian is the source text");
        assertEquals("Translate to English", UiLanguage.toggleLabel());
        Files.createDirectories(FILE.getParent());
        // Surrounding spaces and upper case do not stop the file from being read as English.
        Files.writeString(FILE, "  EN \n");
        UiLanguage.init();
        try {
            assertTrue(UiLanguage.english());
            assertEquals("Русский интерфейс", UiLanguage.toggleLabel());
            assertEquals("Completed", UiLanguage.tr("Выполнено"));
            // Pieces inside a longer string are translated, and the rest of the string is kept.
            assertEquals("F8: save · F9: cancel · 5 min limit", UiLanguage.tr("F8: сохранить · F9: отменить · лимит 5 мин"));
            assertEquals("Save and back", UiLanguage.tr("Сохранить и назад"));
            // "Сохранить" is translated both inside the known prefix piece and on its own.
            assertEquals("Point saved: Save", UiLanguage.tr("Точка сохранена: Сохранить"));
            // Text with no known piece is returned unchanged.
            assertEquals("Снег 12", UiLanguage.tr("Снег 12"));
            assertNull(UiLanguage.tr(null));
            assertEquals("", UiLanguage.tr(""));
        } finally {
            UiLanguage.toggle();
        }
        assertFalse(UiLanguage.english());
        // toggle saves the new choice as "ru" with a newline.
        assertEquals("ru\n", Files.readString(FILE));
        UiLanguage.init();
        assertFalse(UiLanguage.english());
    }
}
