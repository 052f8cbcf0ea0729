/*
 * Tests RadioManager, whose channels, selection and session messages are static and are rebuilt
 * from the working directory's radio.json on init and load. clean() runs around each test: it
 * drops session traffic, loads a throwaway one-channel file to replace whatever channels earlier
 * code left, then deletes the file so each test starts with none. The tests then check how reloads
 * merge file channels with channels that carry session messages.
 */
package dev.whiteout.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** RadioManager keeps static state and reads config/whiteout/radio.json from the working directory. */
class RadioManagerTest {
    private static final Path FILE = Path.of("config", "whiteout", "radio.json");

    @BeforeEach
    @AfterEach
    void clean() throws IOException {
        // Drops session traffic and any selection left by code run earlier in this JVM.
        RadioManager.resetSession();
        // Loading a file with the single channel "reset" replaces any channels left from earlier
        // runs before the file is removed.
        file("{\"channels\":{\"reset\":{}}}");
        RadioManager.load();
        Files.delete(FILE);
    }

    private static void file(String json) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
    }

    @Test
    void missingFileIsWrittenWithTheExampleAndTheFirstChannelIsSelected() {
        // With no file present, init writes the example file and selects its first channel.
        RadioManager.init();
        assertTrue(Files.exists(FILE));
        assertEquals(List.of("101.7", "146.2"), List.copyOf(RadioManager.channels()));
        assertEquals("101.7", RadioManager.currentChannel());
        assertEquals("Аварийный канал", RadioManager.channelName("146.2"));
        assertEquals(2, RadioManager.messages().size());
    }

    @Test
    void sessionMessagesAndChannelsSurviveReloadsAndABadFileChangesNothing() throws IOException {
        file("{\"channels\":{\"a\":{\"name\":\"A\",\"messages\":[{\"text\":\"hi\"}]},\"b\":{}}}");
        RadioManager.init();
        assertEquals("a", RadioManager.currentChannel());
        // A message without a speaker is given "Неизвестно", with empty third field and outgoing
        // false.
        assertEquals(new RadioManager.Message("Неизвестно", "hi", "", false), RadioManager.messages().getFirst());
        // Blank text is not sent. Other text is trimmed and sent as "Вы" with outgoing true, so
        // only one message is added.
        RadioManager.send("   ");
        RadioManager.send(" over ");
        RadioManager.Message sent = RadioManager.messages().getLast();
        assertEquals(List.of("Вы", "over", true), List.of(sent.speaker(), sent.text(), sent.outgoing()));
        assertEquals(2, RadioManager.messages().size());
        // Receiving on an unknown channel adds that channel at the end.
        RadioManager.receive("z", " ", "ping");
        assertEquals(List.of("a", "b", "z"), List.copyOf(RadioManager.channels()));
        // Selecting a channel that does not exist leaves the current one in place.
        RadioManager.select("nope");
        assertEquals("a", RadioManager.currentChannel());
        RadioManager.select("b");
        assertEquals("b", RadioManager.currentChannel());

        file("{\"channels\":{\"c\":{}}}");
        RadioManager.load();
        // File channels come first, then channels that hold session messages ("a" with "over", "z"
        // with "ping"). "b" had only file content, so it is gone, and with "b" gone the first
        // channel, "c", is selected.
        assertEquals(List.of("c", "a", "z"), List.copyOf(RadioManager.channels()));
        assertEquals("c", RadioManager.currentChannel());
        RadioManager.select("z");
        RadioManager.load();
        assertEquals("z", RadioManager.currentChannel(), "a selection that still exists is kept");
        assertEquals("Неизвестно", RadioManager.messages().getFirst().speaker(), "a blank speaker is unknown");
        RadioManager.select("a");
        assertEquals(List.of("over"), RadioManager.messages().stream().map(RadioManager.Message::text).toList());

        // Truncated JSON changes neither the channel list nor the selection.
        file("{\"channels\":");
        RadioManager.load();
        assertEquals(List.of("c", "a", "z"), List.copyOf(RadioManager.channels()));
        assertEquals("a", RadioManager.currentChannel());
    }
}
