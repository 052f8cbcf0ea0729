// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

/** An entity: identity, world, position, motion, rotation, name and a few flags. */
public class class_1297 {
    private static final AtomicInteger IDS = new AtomicInteger();
    /** Not final: a player's client view takes the server player's id, as client entities do in the game. */
    int id = IDS.incrementAndGet();
    private final class_1299<?> type;
    protected UUID uuid = UUID.randomUUID();
    private class_1937 world;
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch, headYaw, bodyYaw;
    private class_2561 customName;
    private boolean removed, sneaking, sprinting, invisible, noGravity;
    private class_4050 pose = class_4050.field_18076;
    private class_1297 vehicle;
    private int passengers;
    public double field_6014, field_6036, field_5969, field_6017;
    public float field_5982, field_6004, field_5973, field_6039;
    public boolean field_5960, field_6037;

    protected class_1297(String typeId, class_1937 world) { this.type = class_1299.hostOf(typeId); this.world = world; }

    public int method_5628() { return id; }
    public class_1299<?> method_5864() { return type; }
    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(hostDefaultName()); }
    protected String hostDefaultName() { return class_7923.field_41177.method_10221(type).method_12832(); }
    public class_2561 method_5797() { return customName; }
    public boolean method_16914() { return customName != null; }
    public void method_5665(class_2561 name) { customName = name; }

    public class_1937 method_37908() { return world; }
    public class_1937 method_73183() { return world; }
    public void hostWorld(class_1937 world) { this.world = world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_243 method_73189() { return method_19538(); }
    public class_243 method_33571() { return new class_243(x, y + method_17682() * 0.85, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }
    /**
     * Every entity is 1.8 tall in this stub, whatever its type; in the game the height comes from
     * the type's dimensions.
     */
    public float method_17682() { return 1.8f; }
    /**
     * The box is likewise fixed at 0.6 wide for every entity, unlike the game, which sizes it from
     * the type's dimensions.
     */
    public class_238 method_5829() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + method_17682(), z + 0.3); }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_33574(class_243 p) { method_5814(p.field_1352, p.field_1351, p.field_1350); }
    public double method_23320() { return method_33571().field_1351; }
    /**
     * On-ground is worked out from the block just below the feet on each call, whereas the game
     * keeps a flag that movement sets.
     */
    public boolean method_24828() { return world != null && !world.method_8320(class_2338.method_49637(x, y - 0.01, z)).method_26215(); }
    /** The unit vector the entity looks along. */
    public class_243 method_5828(float tickDelta) { return class_243.method_1030(pitch, yaw); }
    public double method_5649(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
    public double method_5707(class_243 p) { return method_5649(p.field_1352, p.field_1351, p.field_1350); }
    public double method_5858(class_1297 o) { return method_5649(o.x, o.y, o.z); }

    /** Moves to another place (and world), as the 1.21.2+ teleport does. */
    public boolean method_48105(class_3218 to, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        if (to != world) { world.hostStorage.entities.remove(uuid); to.hostAdd(this); }
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        return true;
    }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float v) { yaw = v; }
    public void method_36457(float v) { pitch = Math.max(-90f, Math.min(90f, v)); }
    public void method_5847(float v) { headYaw = v; }
    public void method_5636(float v) { bodyYaw = v; }
    /** Mouse look: 0.15 degrees per unit, as the game turns. */
    public void method_5872(double dx, double dy) { method_36456(yaw + (float) dx * 0.15f); method_36457(pitch + (float) dy * 0.15f); }

    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    public void method_31472() { removed = true; }
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean v) { sneaking = v; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean v) { sprinting = v; }
    public void method_5648(boolean v) { invisible = v; }
    public boolean method_5767() { return invisible; }
    public void method_5875(boolean v) { noGravity = v; }
    public void method_18380(class_4050 p) { pose = p; }
    public boolean method_5765() { return vehicle != null; }
    public boolean method_5782() { return passengers > 0; }
    /**
     * Plays nothing in this stub; the game's entity plays the sound at its position.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) { }
    /** A right click on the entity; a plain entity does nothing with it, a boat or minecart seats the player (on the server). */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        String kind = class_7923.field_41177.method_10221(type).method_12832();
        if (!kind.endsWith("boat") && !kind.endsWith("minecart")) return class_1269.field_5811;
        class_1297 rider = player;
        if (!rider.world.method_8608() && rider.vehicle == null && !removed) { rider.vehicle = this; passengers++; }
        return class_1269.field_5812;
    }
    /** Host: gets off its vehicle (a teleport does so, as /tp does). */
    public void hostStopRiding() { if (vehicle != null) { vehicle.passengers--; vehicle = null; } }

    /** One tick: remembers where it was (the stand-in has no physics). */
    public void method_5773() {
        field_6039 = field_5973;
        field_5973 += (float) Math.sqrt((x - field_6014) * (x - field_6014) + (z - field_5969) * (z - field_5969)) * 0.6f;
        field_6014 = x; field_6036 = y; field_5969 = z; field_5982 = yaw; field_6004 = pitch;
    }

    protected static UUID hostOfflineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
}
