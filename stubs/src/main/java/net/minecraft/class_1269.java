// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** ActionResult (both generations: class_9062 ItemActionResult is one too, so either can come back from a use handler). */
public interface class_1269 {
    class_1269 field_5812 = new Result("SUCCESS", true);
    class_1269 field_5811 = new Result("PASS", false);
    class_1269 field_5814 = new Result("FAIL", false);
    class_1269 field_52423 = new Result("PASS_TO_DEFAULT_BLOCK_ACTION", false);

    boolean method_23665();

    record Result(String name, boolean accepted) implements class_1269 {
        @Override public boolean method_23665() { return accepted; }
        @Override public String toString() { return name; }
    }
}
