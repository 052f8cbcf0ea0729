// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.util.ArrayDeque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

/** A stack of transforms (position and normal matrices). */
public class class_4587 {
    private final ArrayDeque<Matrix4f[]> stack = new ArrayDeque<>();
    private Matrix4f position = new Matrix4f();
    private Matrix3f normal = new Matrix3f();

    public void method_22903() { stack.push(new Matrix4f[] {new Matrix4f(position), new Matrix4f().set(normal)}); }

    public void method_22909() {
        Matrix4f[] top = stack.pop();
        position = top[0];
        normal = top[1].get3x3(new Matrix3f());
    }

    public void method_22904(double x, double y, double z) { position.translate((float) x, (float) y, (float) z); }
    public void method_46416(float x, float y, float z) { position.translate(x, y, z); }

    public void method_22907(Quaternionfc rotation) {
        position.rotate(rotation);
        normal.rotate(rotation);
    }

    public void method_22905(float x, float y, float z) {
        position.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void method_34425(Matrix4fc matrix) { position.mul(matrix); }

    /** The current position matrix (read by the stand-in's own drawing). */
    public Matrix4f hostPosition() { return position; }

    public boolean hostEmpty() { return stack.isEmpty(); }
}
