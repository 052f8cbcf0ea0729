/*
 * Draws wireframe outlines of nearby zones in world space. capture must run before render to store
 * the view and projection matrices. render takes the zones from the snapshot or from an open
 * preview screen. It keeps zones in the current dimension within 128 blocks, sorts them nearest
 * first, and draws at most eight: exclusion boxes in a fixed red tint, then each zone's edges or
 * three circles in its own hashed colour. Everything is submitted in a single draw.
 */
package dev.whiteout.client;

import dev.whiteout.Zone;
import dev.whiteout.ZoneCut;
import dev.whiteout.client.forest.ForestPreview;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public final class ZoneBounds {
    private static Matrix4f view, projection;

    public static void capture(Matrix4f position, Matrix4f proj) {
        view = new Matrix4f(position);
        projection = new Matrix4f(proj);
    }

    public static int color(String id) {
        // The hash, reduced modulo 100003, gives a hue in [0, 1), so an id keeps the same colour
        // on every frame.
        float h = Math.floorMod(id.hashCode(), 100003) / 100003.0f;
        return Color.HSBtoRGB(h, 0.65f, 1);
    }

    public static void render() {
        class_310 client = class_310.method_1551();
        if (view == null || client.field_1724 == null || !client.field_1724.method_68878() || client.field_1687 == null) return;
        String dim = client.field_1687.method_27983().method_29177().toString();
        class_243 camera = client.field_1773.method_19418().method_71156();
        List<Zone> zones = new ArrayList<>(Bridge.snapshot.zones);
        // A forest preview replaces the whole list, while a zone or cuts preview replaces the
        // entry with the same id or adds one.
        if (client.field_1755 instanceof ForestPreview preview) {
            zones.clear();
            zones.addAll(preview.forestPreview());
        }
        if (client.field_1755 instanceof ZoneScreen zoneScreen) {
            Zone preview = zoneScreen.preview();
            if (preview != null) {
                zones.removeIf(zone -> zone.id.equals(preview.id));
                zones.add(preview);
            }
        }
        if (client.field_1755 instanceof ZoneCutsScreen cutsScreen) {
            Zone preview = cutsScreen.preview();
            zones.removeIf(zone -> zone.id.equals(preview.id));
            zones.add(preview);
        }
        // 16384 is 128 squared, measured to the zone boundary.
        zones.removeIf(zone -> !zone.showBoundary || !zone.dimension.equals(dim)
            || zone.boundaryDistanceSquared(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321()) > 16384);
        zones.sort(Comparator.comparingDouble(zone -> zone.boundaryDistanceSquared(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321())));
        if (zones.isEmpty()) return;
        BoundaryLines buffer = new BoundaryLines();
        // Vertices become camera-relative, which keeps float coordinates small far from the
        // origin.
        Matrix4f transform = new Matrix4f(view).translate((float) -camera.field_1352, (float) -camera.field_1351, (float) -camera.field_1350);
        for (int j = 0; j < Math.min(8, zones.size()); j++) {
            Zone z = zones.get(j);
            int rgb = color(z.id); float r = ((rgb >> 16) & 255) / 255f, g = ((rgb >> 8) & 255) / 255f, b = (rgb & 255) / 255f;
            // Exclusion boxes span the y range given by effectiveMinY and effectiveMaxY for this
            // zone.
            for (ZoneCut cut : z.exclusions) box(buffer, transform, cut.minX(), cut.effectiveMinY(z), cut.minZ(), cut.maxX(), cut.effectiveMaxY(z), cut.maxZ(), 1f, 0.30f, 0.25f);
            if (z.cuboid) {
                // 3 axes × 2 × 2 gives the 12 box edges: for each axis, the four edges parallel to
                // it, running from lo to hi.
                for (int axis = 0; axis < 3; axis++) for (int a = 0; a < 2; a++) for (int v = 0; v < 2; v++) {
                    double[] lo = {z.minX(), z.minY(), z.minZ()}, hi = {z.maxX(), z.maxY(), z.maxZ()}, p = {lo[0], lo[1], lo[2]};
                    int u = (axis + 1) % 3, w = (axis + 2) % 3;
                    p[u] = a == 0 ? lo[u] : hi[u]; p[w] = v == 0 ? lo[w] : hi[w];
                    buffer.vertex(transform, (float) p[0], (float) p[1], (float) p[2]).color(r, g, b, 1);
                    p[axis] = hi[axis];
                    buffer.vertex(transform, (float) p[0], (float) p[1], (float) p[2]).color(r, g, b, 1);
                }
            } else for (int axis = 0; axis < 3; axis++) for (int i = 0; i < 96; i++) {
                double angle = Math.PI * i / 48, nextAngle = Math.PI * (i + 1) / 48;
                point(buffer, transform, z, axis, angle, r, g, b); point(buffer, transform, z, axis, nextAngle, r, g, b);
            }
        }
        buffer.draw(projection);
    }

    /**
     * Same 12-edge construction as the cuboid case; cloning lo makes every edge start from the
     * minimum corner.
     */
    private static void box(BoundaryLines buffer, Matrix4f transform, double x0, double y0, double z0, double x1, double y1, double z1, float r, float g, float b) {
        double[] lo = {x0, y0, z0}, hi = {x1, y1, z1};
        for (int axis = 0; axis < 3; axis++) for (int a = 0; a < 2; a++) for (int v = 0; v < 2; v++) {
            double[] p = lo.clone();
            int u = (axis + 1) % 3, w = (axis + 2) % 3;
            p[u] = a == 0 ? lo[u] : hi[u]; p[w] = v == 0 ? lo[w] : hi[w];
            buffer.vertex(transform, (float) p[0], (float) p[1], (float) p[2]).color(r, g, b, 1);
            p[axis] = hi[axis];
            buffer.vertex(transform, (float) p[0], (float) p[1], (float) p[2]).color(r, g, b, 1);
        }
    }

    /**
     * Axis 0 traces the XZ circle, axis 1 the XY circle and axis 2 the YZ circle, all centred on
     * the zone at its radius.
     */
    private static void point(BoundaryLines buffer, Matrix4f transform, Zone z, int axis, double angle, float red, float green, float blue) {
        double co = Math.cos(angle) * z.radius, si = Math.sin(angle) * z.radius;
        buffer.vertex(transform, (float) (z.x + (axis == 2 ? 0 : co)), (float) (z.y + (axis == 0 ? 0 : axis == 1 ? si : co)),
                (float) (z.z + (axis == 1 ? 0 : si))).color(red, green, blue, 1);
    }
}
