// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** Resource: one file found in a resource pack or on the class path. */
public class class_3298 {
    private final Opener opener;

    public class_3298(Opener opener) { this.opener = opener; }

    public InputStream method_14482() throws IOException { return opener.open(); }

    public interface Opener { InputStream open() throws IOException; }
}
