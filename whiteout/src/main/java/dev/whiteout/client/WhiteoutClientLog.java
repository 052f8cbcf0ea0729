/*
 * Static helper that logs a message as a warning under the whiteout logger.
 */
package dev.whiteout.client;

import org.slf4j.LoggerFactory;

/** Клиентский warning-лог. */
public final class WhiteoutClientLog {
    private WhiteoutClientLog() {}
    public static void log(String message) { LoggerFactory.getLogger("whiteout").warn(message); }
}
