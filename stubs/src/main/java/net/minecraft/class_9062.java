// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ItemActionResult (older generation of the item-use result). */
public enum class_9062 implements class_1269 {
    field_47728(true), field_47731(false);

    private final boolean accepted;

    class_9062(boolean accepted) { this.accepted = accepted; }
    @Override public boolean method_23665() { return accepted; }
}
