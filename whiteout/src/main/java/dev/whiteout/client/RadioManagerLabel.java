package dev.whiteout.client;

/**
 * Forwards to RadioManager.channelName, which falls back to the id itself.
 */
final class RadioManagerLabel { private RadioManagerLabel() {} static String name(String id) { return RadioManager.channelName(id); } }
