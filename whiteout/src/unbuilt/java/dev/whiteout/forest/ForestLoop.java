/*
 * Runs the Forest Loop each server tick: watches every player's movement against the configured
 * route boxes and, when one is crossed, moves the player to the route's destination while keeping
 * their motion. Per-player State lives in a map keyed by server and player UUID; tick (or
 * tickPlayer) updates it, warm keeps a chunk ticket on the likely destination, prewarm streams
 * that area to the client through ForestDelivery, and attempt performs the teleport. A crossing
 * whose destination chunks are not loaded becomes a pending transfer that is retried each tick
 * until the chunks arrive, the player backs away, or 100 ticks pass. Leaving the server, changing
 * world, disabling the loop or calling clear releases the held ticket and resets prefetching.
 */
package dev.whiteout.forest;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;
import dev.whiteout.Whiteout;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

public final class ForestLoop {
    private static final class_3230<UUID> TICKET = class_3230.method_20628("whiteout_forest",
            Comparator.comparing(UUID::toString), 100);
    /**
     * A WeakHashMap keyed by server, so states tied to a server that is no longer referenced can
     * be collected.
     */
    private static final Map<MinecraftServer, Map<UUID, State>> STATES = new WeakHashMap<>();

    private static final class State {
        /**
         * Position at the end of the previous tick; a crossing is the segment from here to the
         * current position.
         */
        class_243 previous;
        class_3218 world;
        int cooldown;
        /**
         * Ticks left before a pending transfer is dropped, started at 100.
         */
        int pendingTicks;
        /**
         * Countdown until the next arm signal; 0 or less means send on the next tick near a route.
         */
        int clientArmTicks;
        int prefetchIndex;
        /**
         * World tick before which no prefetch is sent; set 60 ticks after a full batch.
         */
        long prefetchAfter;
        /**
         * World tick of the last prefetch send, so at most one chunk goes out per world tick even
         * if tickPlayer runs twice in that tick.
         */
        long prefetchTick = Long.MIN_VALUE;
        /**
         * A crossing is only taken while armed; disarming after each transfer means the player
         * must first leave every route box.
         */
        boolean armed = true;
        ForestRoute pending;
        /**
         * Chunk currently holding this state's ticket, or null when none is held.
         */
        class_1923 warm;
        /**
         * Per-state ticket identity, so adding and removing tickets affects only this player's
         * hold.
         */
        UUID ticket = UUID.randomUUID();
    }

    /** Ticks every online player and drops the states of players who left. */
    public static void tick(MinecraftServer server) {
        var states = STATES.computeIfAbsent(server, ignored -> new HashMap<>());
        Set<UUID> online = new HashSet<>();
        for (var player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
            tickPlayer(server, player);
        }
        // States of players no longer online are removed after releasing their tickets, so chunks
        // are not held for absent players.
        states.entrySet().removeIf(entry -> {
            if (online.contains(entry.getKey())) return false;
            release(entry.getValue());
            return true;
        });
    }

    /** Advances one player's route state and attempts a pending transfer when chunks are ready. */
    public static void tickPlayer(MinecraftServer server, class_3222 player) {
        State s = STATES.computeIfAbsent(server, ignored -> new HashMap<>())
                .computeIfAbsent(player.method_5667(), ignored -> new State());
        var store = ForestStore.get(server);
        Map<String, StoryRules.Value> variables = Store.get(server).data.storyVariables;
        var world = player.method_51469();
        class_243 now = player.method_19538();
        // A fresh State has a null world, so each player's first tick, and any tick after a world
        // change, lands here: previous is reset so no crossing is measured across worlds, and the
        // player starts disarmed.
        if (s.world != world) {
            release(s);
            s.world = world;
            s.previous = now;
            s.pending = null;
            s.cooldown = 0;
            s.armed = false;
            return;
        }
        // While the loop is off, the store reports an error, or any of these player checks fails,
        // the ticket is dropped, any pending transfer is cancelled and the player is disarmed.
        if (!store.data.enabled || store.error != null || !player.method_5805() || player.method_7325()
                || player.method_5765() || player.method_5782() || player.method_31549().field_7479
                || player.method_6128()) {
            release(s);
            s.previous = now;
            s.pending = null;
            s.armed = false;
            return;
        }
        if (s.cooldown > 0) --s.cooldown;
        String key = world.method_27983().method_29177().toString();
        boolean inside = false;
        ForestRoute near = null;
        ForestRoute warmRoute = null;
        // Routes farther than 48 blocks (2304 squared) are ignored for the arm signal; the warm
        // search uses preloadDistance squared instead when preloading is on, and the cast to
        // double keeps that square from int overflow.
        double bestDistance = 48d * 48d;
        double bestWarm = store.data.preloadEnabled
                ? (double) store.data.preloadDistance * store.data.preloadDistance
                : bestDistance;
        for (var route : store.data.routes) {
            if (!route.enabled || !route.dimension.equals(key)) continue;
            // The box is widened by 0.3 on each horizontal side, so a player still brushing the
            // box edge counts as inside and cannot re-arm.
            if (route.box().method_1009(0.3, 0, 0.3).method_1006(now)) inside = true;
            double distance = route.distanceSquared(now);
            if (distance < bestDistance) { bestDistance = distance; near = route; }
            if (distance < bestWarm) { bestWarm = distance; warmRoute = route; }
        }
        // Re-arming happens only once the player is outside every enabled route box of this
        // dimension.
        if (!inside) s.armed = true;
        // A pending route takes priority for warming, so the ticket stays on the destination being
        // waited for rather than moving to a closer route.
        warm(s, s.pending != null ? s.pending : warmRoute, now, variables);
        prewarm(player, s);
        if (near == null) {
            s.clientArmTicks = 0;
        } else if (--s.clientArmTicks <= 0) {
            ForestDelivery.arm(player);
            s.clientArmTicks = 20;
        }

        if (s.pending != null) {
            // A pending transfer is dropped if its route was removed or disabled, is in another
            // dimension, the player is more than 6 blocks away (36 squared), has backed off the
            // crossing (side below -0.25), or its 100-tick wait runs out.
            if (!store.data.routes.contains(s.pending) || !s.pending.enabled
                    || !s.pending.dimension.equals(key) || s.pending.distanceSquared(now) > 36
                    || s.pending.side(now) < -0.25 || --s.pendingTicks <= 0) {
                s.pending = null;
            } else if (ready(world, s.pending.targetFor(now, variables))) {
                attempt(player, s, s.pending, now, variables);
                s.pending = null;
            }
            // While a transfer is pending no new crossing is checked; reading the position again
            // rather than using now means a teleport just done leaves previous at the arrival
            // point.
            s.previous = player.method_19538();
            return;
        }
        if (!s.armed || s.cooldown > 0) { s.previous = player.method_19538(); return; }
        for (var route : store.data.routes) {
            // Only the first crossed route is handled each tick because of the break below.
            if (!route.enabled || !route.dimension.equals(key) || !route.crosses(s.previous, now)) continue;
            s.armed = false;
            if (ready(world, route.targetFor(now, variables))) {
                attempt(player, s, route, now, variables);
            } else {
                // The pending countdown restarts at 100 and warm is called again so the ticket
                // moves to this route immediately rather than on the next tick.
                s.pending = route;
                s.pendingTicks = 100;
                warm(s, route, now, variables);
                Whiteout.LOG.debug("Forest transition {} is waiting for destination chunks for {}",
                        route.id, player.method_5477().getString());
            }
            break;
        }
        s.previous = player.method_19538();
    }

    /** Holds a chunk ticket at the route's destination, releasing the previous one when it moves. */
    private static void warm(State s, ForestRoute route, class_243 player, Map<String, StoryRules.Value> variables) {
        class_243 anchor = null;
        if (route != null) {
            var box = route.box();
            var center = box.method_1005();
            // The anchor is the point on the route box nearest the player along the box face: for
            // north or south routes x is clamped into the box's x range and z is the box centre,
            // otherwise z is clamped and x is centred.
            boolean northSouth = route.direction == ForestRoute.Direction.NORTH
                    || route.direction == ForestRoute.Direction.SOUTH;
            anchor = new class_243(
                    northSouth ? class_3532.method_15350(player.field_1352, box.field_1323, box.field_1320) : center.field_1352,
                    center.field_1351,
                    northSouth ? center.field_1350 : class_3532.method_15350(player.field_1350, box.field_1321, box.field_1324));
        }
        // The ticket is placed on the chunk containing the route's destination as seen from the
        // anchor, so it follows the player along a wide route.
        class_1923 target = route == null ? null : new class_1923(class_2338.method_49638(route.targetFor(anchor, variables)));
        // Moving to a different chunk, or to no route, releases the old ticket, which also
        // restarts the prefetch batch from the centre chunk.
        if (!Objects.equals(s.warm, target)) {
            release(s);
        }
        if (target != null) {
            s.warm = target;
            s.world.method_14178().method_17297(TICKET, target, 2, s.ticket);
        }
    }

    /** Sends at most one prefetch chunk per world tick, pausing 60 ticks after each full batch. */
    private static void prewarm(class_3222 player, State s) {
        if (s.warm == null) return;
        long tick = s.world.method_8510();
        if (tick == s.prefetchTick || tick < s.prefetchAfter) return;
        s.prefetchTick = tick;
        // The index only advances when ForestDelivery.prewarm reports success, so an unloaded
        // chunk is retried on the next world tick; after the ninth chunk the batch restarts at
        // index 0 after a 60-tick pause.
        if (ForestDelivery.prewarm(player, s.warm, s.prefetchIndex) && ++s.prefetchIndex == 9) {
            s.prefetchIndex = 0;
            s.prefetchAfter = tick + 60;
        }
    }

    private static void release(State s) {
        // Removal uses the same ticket type, level 2 and UUID as the add in warm, so it matches
        // that player's hold.
        if (s.world != null && s.warm != null)
            s.world.method_14178().method_17300(TICKET, s.warm, 2, s.ticket);
        s.warm = null;
        // The prefetch counters are reset along with the ticket, so the next warm chunk starts a
        // fresh batch without a pause.
        s.prefetchIndex = 0;
        s.prefetchAfter = 0;
        s.prefetchTick = Long.MIN_VALUE;
    }

    /** Returns whether the three-by-three destination region is loaded. */
    public static boolean ready(class_3218 world, class_243 target) {
        // This is the same three-by-three grid that ForestDelivery.arrival requires to be loaded.
        int chunkX = class_3532.method_15357(target.field_1352) >> 4;
        int chunkZ = class_3532.method_15357(target.field_1350) >> 4;
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                if (world.method_14178().method_21730(chunkX + dx, chunkZ + dz) == null) return false;
            }
        }
        return true;
    }

    /** Accepts a free spot inside the world border and height limits with ground at most three blocks below. */
    public static boolean safe(class_3222 p, class_243 target) {
        var world = p.method_51469();
        // The target must be at least one block above the world's minimum height, and the player's
        // height added to it must stay below the upper limit.
        if (target.field_1351 < world.method_31607() + 1 || target.field_1351 + p.method_17682() >= world.method_31600()) return false;
        // The player's current box is shifted by the offset to the target, giving the box the
        // player would occupy there.
        var box = p.method_5829().method_997(target.method_1020(p.method_19538()));
        if (!world.method_8621().method_11966(box) || !world.method_8587(p, box) || world.method_22345(box)) return false;
        // Probes downward in half-block steps up to 3 blocks (six probes): the first probe that
        // collides counts as ground and accepts, a flagged probe rejects, and no ground by 3
        // blocks rejects; for example, ground 1.2 below is found by the 1.5 probe.
        for (double below = 0.5; below <= 3; below += 0.5) {
            var floor = box.method_989(0, -below, 0);
            if (world.method_22345(floor)) return false;
            if (!world.method_8587(p, floor)) return true;
        }
        return false;
    }

    /** Teleports the player through the route, keeping velocity, rotation, fall distance and sprinting. */
    private static void attempt(class_3222 p, State s, ForestRoute r, class_243 pos,
            Map<String, StoryRules.Value> variables) {
        // A blocked gate sends the player to the gate target instead of the normal destination.
        boolean blocked = r.gateBlocked(variables);
        class_243 target = blocked ? r.gateTarget(pos) : r.target(pos);
        // Velocity, rotation, fall distance and sprinting are read before the teleport and set
        // again after it.
        class_243 velocity = p.method_18798();
        float yaw = p.method_36454();
        float pitch = p.method_36455();
        float fall = p.field_6017;
        boolean sprinting = p.method_5624();
        // The cooldown and disarm are set before the safety check, so an unsafe destination is not
        // retried every tick; the player must leave the box and wait 40 ticks.
        s.cooldown = 40;
        s.armed = false;
        if (!safe(p, target)) {
            Whiteout.LOG.warn("Forest transition {} destination is unsafe for {}", r.id, p.method_5477().getString());
            return;
        }
        // The arrival bundle is sent before the move so the client has the destination chunks when
        // the teleport reaches it.
        ForestDelivery.sendArrival(p, target);
        p.method_14251(p.method_51469(), target.field_1352, target.field_1351, target.field_1350, yaw, pitch);
        p.method_18799(velocity);
        p.field_6037 = true;
        p.field_6017 = fall;
        p.method_5728(sprinting);
        // After the saved state is restored, a class_2743 packet built from the player is sent to
        // that player.
        p.field_13987.method_14364(new class_2743(p));
        if (blocked && !r.blockedDialogue.isBlank())
            ForestDelivery.sendGateDialogue(p, r.blockedDialogue);
    }

    /** Drops all player states of the server and releases their chunk tickets. */
    public static void clear(MinecraftServer server) {
        // Removing the map entry makes every player start again from a new State with a null world
        // on the next tick, which goes through the world-change branch and begins disarmed.
        var states = STATES.remove(server);
        if (states != null) states.values().forEach(ForestLoop::release);
    }
}
