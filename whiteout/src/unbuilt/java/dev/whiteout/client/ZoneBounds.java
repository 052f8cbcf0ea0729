/*
 * Draws line outlines of up to eight nearby zones in the player's current dimension. capture
 * stores view and projection matrices from the world render context, and render depends on that
 * capture, drawing nothing before it. render swaps in previews from open editing screens, filters
 * and sorts the zones by boundary distance, then draws 12-edge boxes for cuboid zones and their
 * exclusions, or three circles for round zones. All render state render changes is saved
 * beforehand and restored in its finally block.
 */
package dev.whiteout.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.whiteout.Zone;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class ZoneBounds {
    /**
     * Null until the first capture with a matrix stack, so render returns early before then.
     */
    private static Matrix4f view, projection;

    public static void capture(WorldRenderContext context) {
        if (context.matrixStack() != null) {
            // Folds the context's pose into the model-view matrix so render can draw with an
            // identity model-view.
            view = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(context.matrixStack().method_23760().method_23761());
            projection = new Matrix4f(context.projectionMatrix());
        }
    }

    /**
     * Maps the id's hash to a hue in [0,1), so a zone keeps the same color every frame; floorMod
     * keeps negative hashes in range.
     */
    public static int color(String id) {
        float hue = Math.floorMod(id.hashCode(), 100003) / 100003.0f;
        return java.awt.Color.HSBtoRGB(hue, 0.65f, 1.0f);
    }

    public static void render() {
        class_310 client = class_310.method_1551();
        if (view == null || client.field_1724 == null || !client.field_1724.method_7337() || client.field_1687 == null) return;
        String dimension = client.field_1687.method_27983().method_29177().toString();
        var camera = client.field_1773.method_19418().method_19326();
        // A copy, so previews can replace entries without altering the snapshot.
        List<Zone> zones = new ArrayList<>(Bridge.snapshot.zones);
        // A forest preview screen replaces every zone with its preview set.
        if (client.field_1755 instanceof dev.whiteout.client.forest.ForestPreview preview) {
            zones.clear(); zones.addAll(preview.forestPreview());
        }
        if (client.field_1755 instanceof ZoneScreen screen) {
            Zone edited = screen.preview();
            // An edited zone replaces any stored zone with the same id, or is added if the id is
            // new.
            if (edited != null) { zones.removeIf(zone -> zone.id.equals(edited.id)); zones.add(edited); } }
        if (client.field_1755 instanceof ZoneCutsScreen screen) {
            Zone edited=screen.preview(); zones.removeIf(zone->zone.id.equals(edited.id)); zones.add(edited);
        }
        // 16384 is 128 squared, so zones whose boundary lies more than 128 blocks away are
        // skipped.
        zones.removeIf(zone -> !zone.showBoundary || !zone.dimension.equals(dimension)
            || zone.boundaryDistanceSquared(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321()) > 16384);
        // Nearest first, so the cap of eight keeps the closest zones.
        zones.sort(java.util.Comparator.comparingDouble(zone -> zone.boundaryDistanceSquared(
            client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321())));
        if (zones.isEmpty()) return;

        // Everything changed below is saved first and restored in finally, so a failure while
        // building lines leaves later rendering unaffected.
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        var previousSorting = RenderSystem.getVertexSorting();
        RenderSystem.setProjectionMatrix(projection, class_8251.field_43360);
        var previousShader = RenderSystem.getShader();
        float[] previousColor = RenderSystem.getShaderColor().clone();
        var modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        RenderSystem.applyModelViewMatrix();
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        RenderSystem.disableDepthTest(); RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShader(class_757::method_34540);
        try {
            class_287 lines = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);
            // Vertices are world coordinates, so subtracting the camera position makes them
            // camera-relative, as the captured view expects.
            Matrix4f matrix = new Matrix4f(view).translate(
                (float)-camera.field_1352, (float)-camera.field_1351, (float)-camera.field_1350);
            for (int zoneIndex = 0; zoneIndex < Math.min(8, zones.size()); zoneIndex++) {
                Zone zone = zones.get(zoneIndex);
                int argb = color(zone.id);
                float red = ((argb >> 16) & 0xff) / 255.0f;
                float green = ((argb >> 8) & 0xff) / 255.0f;
                float blue = (argb & 0xff) / 255.0f;
                // Exclusion cuts use a fixed red-orange whatever the zone's color, with their
                // vertical extent taken through the zone.
                for (dev.whiteout.ZoneCut hole : zone.exclusions)
                    box(lines,matrix,hole.minX(),hole.effectiveMinY(zone),hole.minZ(),hole.maxX(),hole.effectiveMaxY(zone),hole.maxZ(),1,.3f,.25f);
                if (zone.cuboid) {
                    // Walks all 12 edges: axis is the edge direction, and plane and edge pick min
                    // or max for the other two coordinates. Example: axis 0, plane 1, edge 0 runs
                    // from (minX, maxY, minZ) to (maxX, maxY, minZ).
                    for (int axis = 0; axis < 3; axis++) for (int plane = 0; plane < 2; plane++)
                        for (int edge = 0; edge < 2; edge++) {
                            double[] first = {zone.minX(), zone.minY(), zone.minZ()};
                            double[] last = {zone.maxX(), zone.maxY(), zone.maxZ()};
                            double[] start = {first[0], first[1], first[2]};
                            int a = (axis + 1) % 3, b = (axis + 2) % 3;
                            start[a] = plane == 0 ? first[a] : last[a];
                            start[b] = edge == 0 ? first[b] : last[b];
                            lines.method_22918(matrix, (float)start[0], (float)start[1], (float)start[2]).method_22915(red, green, blue, 1f);
                            start[axis] = last[axis];
                            lines.method_22918(matrix, (float)start[0], (float)start[1], (float)start[2]).method_22915(red, green, blue, 1f);
                        }
                    continue;
                }
                // Round zones get three circles of 96 segments, 3.75 degrees each, and every pair
                // of points forms one line.
                for (int axis = 0; axis < 3; axis++) for (int step = 0; step < 96; step++) {
                    double angle = step * Math.PI / 48;
                    double next = (step + 1) * Math.PI / 48;
                    point(lines, matrix, zone, axis, angle, red, green, blue);
                    point(lines, matrix, zone, axis, next, red, green, blue);
                }
            }
            // All zones share one buffer drawn in a single call.
            class_286.method_43433(lines.method_60800());
        } finally {
            if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
            modelView.popMatrix(); RenderSystem.applyModelViewMatrix();
            RenderSystem.setShaderColor(previousColor[0],previousColor[1],previousColor[2],previousColor[3]);
            if (previousShader != null) RenderSystem.setShader(() -> previousShader);
        }
    }
    /**
     * The same 12-edge walk as the cuboid case, for any box and color.
     */
    private static void box(class_287 lines,Matrix4f matrix,double ax,double ay,double az,double bx,double by,double bz,float r,float g,float b){
        double[] first={ax,ay,az}, last={bx,by,bz};
        for(int axis=0;axis<3;axis++)for(int plane=0;plane<2;plane++)for(int edge=0;edge<2;edge++){
            double[] start={first[0],first[1],first[2]}; int u=(axis+1)%3,v=(axis+2)%3; start[u]=plane==0?first[u]:last[u]; start[v]=edge==0?first[v]:last[v];
            lines.method_22918(matrix,(float)start[0],(float)start[1],(float)start[2]).method_22915(r,g,b,1f); start[axis]=last[axis];
            lines.method_22918(matrix,(float)start[0],(float)start[1],(float)start[2]).method_22915(r,g,b,1f);
        }
    }

    /**
     * Axis 0 draws in the horizontal x-z plane, 1 in x-y and 2 in y-z, each circle centered on the
     * zone at its radius.
     */
    private static void point(class_287 lines, Matrix4f matrix, Zone zone, int axis, double angle, float red, float green, float blue) {
        double a = Math.cos(angle) * zone.radius, b = Math.sin(angle) * zone.radius;
        lines.method_22918(matrix, (float)(zone.x + (axis == 2 ? 0 : a)), (float)(zone.y + (axis == 0 ? 0 : axis == 1 ? b : a)), (float)(zone.z + (axis == 1 ? 0 : b))).method_22915(red, green, blue, 1f);
    }
}
