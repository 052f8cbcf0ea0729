// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** A found path; whether it ends at the target. */
public class class_11 {
    private final boolean reachesTarget;

    public class_11(boolean reachesTarget) { this.reachesTarget = reachesTarget; }

    public boolean method_21655() { return reachesTarget; }
}
