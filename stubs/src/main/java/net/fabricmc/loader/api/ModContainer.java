// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.loader.api;

public final class ModContainer {
    private final Metadata metadata;

    public ModContainer(String version) { metadata = new Metadata(new Version(version)); }

    public Metadata getMetadata() { return metadata; }

    public record Metadata(Version getVersion) { }

    public record Version(String getFriendlyString) { }
}
