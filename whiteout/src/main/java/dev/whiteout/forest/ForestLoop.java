/*
 * Each server tick, this code watches every online player for a walk across a route's trigger
 * plane and then moves them by that route's offset. tick passes each online player to tickPlayer
 * and then drops the state of anyone no longer listed. tickPlayer finds the nearest enabled route
 * in the player's dimension and keeps its destination warmed through warm and prewarm. When the
 * player crosses, it either teleports them at once through attempt or holds the route as pending
 * until ready reports that the destination's surrounding chunks exist. Per-player State lives in a
 * per-server map that clear discards.
 */
package dev.whiteout.forest;

import dev.whiteout.Store;
import dev.whiteout.StoryRules;
import dev.whiteout.Whiteout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

public final class ForestLoop {
    private static final class_3230 TICKET = new class_3230(100L, 6);
    /**
     * Keyed weakly by server, so states for a discarded server can be collected; each inner map is
     * keyed by player UUID.
     */
    private static final Map<MinecraftServer, Map<UUID, State>> STATES = new WeakHashMap<>();

    /**
     * previous is last tick's position, which crosses needs. armed must be true before a new
     * crossing starts. cooldown counts down from 40 after each attempt. pending and pendingTicks
     * hold a crossed route for up to 100 ticks. warm is the chunk currently requested. The
     * prefetch fields pace ForestDelivery.prewarm.
     */
    private static final class State {
        class_243 previous;
        class_3218 world;
        int cooldown;
        int pendingTicks;
        int clientArmTicks;
        int prefetchIndex;
        long prefetchAfter;
        long prefetchTick = Long.MIN_VALUE;
        boolean armed = true;
        ForestRoute pending;
        class_1923 warm;
        UUID ticket = UUID.randomUUID();
    }

    public static void tick(MinecraftServer server) {
        Map<UUID, State> states = STATES.computeIfAbsent(server, ignored -> new HashMap<>());
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
            tickPlayer(server, player);
        }
        // Offline players are removed only after the loop, and each removed state is passed
        // through release first.
        states.entrySet().removeIf(entry -> {
            if (online.contains(entry.getKey())) return false;
            release(entry.getValue());
            return true;
        });
    }

    public static void tickPlayer(MinecraftServer server, class_3222 player) {
        // Also callable directly; the state is created on the first call for a player.
        State s = STATES.computeIfAbsent(server, ignored -> new HashMap<>())
                .computeIfAbsent(player.method_5667(), ignored -> new State());
        ForestStore store = ForestStore.get(server);
        Map<String, StoryRules.Value> variables = Store.get(server).data.storyVariables;
        class_3218 world = player.method_51469();
        class_243 now = player.method_73189();
        // A world change, including the first call when s.world is still null, resets the state
        // and returns without arming. A position jump between worlds therefore never counts as a
        // crossing, and the player must first be outside every trigger box before the next
        // crossing can fire.
        if (s.world != world) {
            release(s);
            s.world = world;
            s.previous = now;
            s.pending = null;
            s.cooldown = 0;
            s.armed = false;
            return;
        }
        // When the feature is off, the store has a load error, or any of the player checks fails,
        // the warm state is dropped and the route is disarmed. previous is still updated, so the
        // next valid tick does not compare against a stale position.
        if (!store.data.enabled || store.error != null || !player.method_5805() || player.method_7325() ||
                player.method_5765() || player.method_5782() || player.method_31549().field_7479 || player.method_6128()) {
            release(s);
            s.previous = now;
            s.pending = null;
            s.armed = false;
            return;
        }
        if (s.cooldown > 0) s.cooldown--;
        String dimension = world.method_27983().method_29177().toString();
        boolean inside = false;
        ForestRoute nearby = null;
        ForestRoute preload = null;
        // Squared radii. nearby always uses 48 blocks (2304). preload uses preloadDistance when
        // preloading is enabled, so a distance of 32 gives 1024; otherwise it also uses 48.
        double nearbyBest = 48.0 * 48.0, preloadBest = (double) (store.data.preloadEnabled ? store.data.preloadDistance : 48) * (store.data.preloadEnabled ? store.data.preloadDistance : 48);
        for (ForestRoute route : store.data.routes) {
            if (!route.enabled || !route.dimension.equals(dimension)) continue;
            // The box is widened by 0.30 horizontally, so a player brushing its side still counts
            // as inside and stays disarmed.
            if (route.box().method_1009(0.30, 0.00, 0.30).method_1006(now)) inside = true;
            double distance = route.distanceSquared(now);
            if (distance < nearbyBest) { nearbyBest = distance; nearby = route; }
            if (distance < preloadBest) { preloadBest = distance; preload = route; }
        }
        // The route re-arms only outside every widened box, so standing in a passage cannot fire
        // the same crossing again on every tick.
        if (!inside) s.armed = true;
        // A pending route takes priority over the nearest preload route, so the chunks the waiting
        // crossing needs stay requested.
        warm(s, s.pending != null ? s.pending : preload, now, variables);
        prewarm(player, s);
        // Arming is resent every 20 ticks while any route is within 48 blocks. The counter drops
        // to 0 when no route is near, so the next approach arms on its first tick.
        if (nearby == null) s.clientArmTicks = 0;
        else if (--s.clientArmTicks <= 0) { ForestDelivery.arm(player); s.clientArmTicks = 20; }
        if (s.pending != null) {
            // The pending crossing is abandoned if the route was removed, disabled or moved to
            // another dimension, or the player is over 6 blocks from its box, or has stepped back
            // more than 0.25 behind the plane, or 100 ticks have passed.
            if (!store.data.routes.contains(s.pending) || !s.pending.enabled || !s.pending.dimension.equals(dimension) ||
                    s.pending.distanceSquared(now) > 6.0 * 6.0 || s.pending.side(now) < -0.25 ||
                    --s.pendingTicks <= 0) { s.pending = null; }
            else if (ready(world, s.pending.targetFor(now, variables))) { attempt(player, s, s.pending, now, variables); s.pending = null; }
        } else if (s.armed && s.cooldown == 0) {
            // Only the first crossing route in list order is handled; break stops the loop after
            // it, even when that route goes pending.
            for (ForestRoute route : store.data.routes) {
                if (route.enabled && route.dimension.equals(dimension) && route.crosses(s.previous, now)) {
                    s.armed = false;
                    if (ready(world, route.targetFor(now, variables))) attempt(player, s, route, now, variables);
                    else {
                        s.pending = route;
                        s.pendingTicks = 100;
                        warm(s, route, now, variables);
                        Whiteout.LOG.debug("Forest transition {} is waiting for destination chunks for {}", route.id, player.method_5477().getString());
                    }
                    break;
                }
            }
        }
        // The position is re-read instead of reusing now, because attempt may have teleported the
        // player; the next crossing check must start from the arrival point.
        s.previous = player.method_73189();
    }

    /**
     * The anchor is the player's position clamped into the box along the plane, with the box
     * centre on the other axes. For a north/south box spanning x 0..10, a player at x 15 anchors
     * at x 10. This keeps the warmed chunk close to the actual destination. targetFor is used so
     * that a gate-blocked route warms the gate destination. The request is repeated on every call.
     */
    private static void warm(State s, ForestRoute route, class_243 player, Map<String, StoryRules.Value> variables) {
        class_243 anchor = null;
        if (route != null) {
            class_238 b = route.box();
            class_243 c = b.method_1005();
            boolean ns = route.direction == ForestRoute.Direction.NORTH || route.direction == ForestRoute.Direction.SOUTH;
            anchor = new class_243(ns ? class_3532.method_15350(player.field_1352, b.field_1323, b.field_1320) : c.field_1352,
                    c.field_1351, ns ? c.field_1350 : class_3532.method_15350(player.field_1350, b.field_1321, b.field_1324));
        }
        class_1923 target = route == null ? null : new class_1923(class_2338.method_49638(route.targetFor(anchor, variables)));
        // A changed target (including null) resets the prefetch progress before the new chunk is
        // stored.
        if (!Objects.equals(s.warm, target)) release(s);
        if (target != null) {
            s.warm = target;
            s.world.method_14178().method_66009(TICKET, target, 2);
        }
    }

    /**
     * Runs at most once per world tick and moves prefetchIndex through 0..8 only when
     * ForestDelivery.prewarm returns true. After index 8 succeeds, it resets to 0 and pauses 60
     * ticks; at tick 500, the next round starts at tick 560.
     */
    private static void prewarm(class_3222 player, State s) {
        if (s.warm == null) return;
        long tick = s.world.method_75260();
        if (tick == s.prefetchTick || tick < s.prefetchAfter) return;
        s.prefetchTick = tick;
        if (ForestDelivery.prewarm(player, s.warm, s.prefetchIndex) && ++s.prefetchIndex == 9) {
            s.prefetchIndex = 0;
            s.prefetchAfter = tick + 60;
        }
    }

    /**
     * prefetchTick goes back to Long.MIN_VALUE, so the next prewarm is never skipped as a
     * same-tick repeat.
     */
    private static void release(State s) { s.warm = null; s.prefetchIndex = 0; s.prefetchAfter = 0; s.prefetchTick = Long.MIN_VALUE; }

    public static boolean ready(class_3218 world, class_243 target) {
        // Block coordinates are floored, then shifted by 4 to get chunk coordinates; x = -1.5
        // floors to -2, and -2 >> 4 is -1.
        int x = class_3532.method_15357(target.field_1352) >> 4, z = class_3532.method_15357(target.field_1350) >> 4;
        // All nine chunks in the 3×3 around the target must return non-null.
        for (int a = -1; a <= 1; a++)
            for (int b = -1; b <= 1; b++)
                if (world.method_14178().method_21730(x + a, z + b) == null) return false;
        return true;
    }

    public static boolean safe(class_3222 p, class_243 target) {
        class_3218 w = p.method_51469();
        // The target must be at least one block above the world's minimum, and the player's height
        // on top of it must stay below the maximum plus one.
        if (target.field_1351 < w.method_31607() + 1 || target.field_1351 + p.method_17682() >= w.method_31600() + 1) return false;
        // The player's current box is moved by target minus position, so the checks test exactly
        // where the body will land.
        class_238 box = p.method_5829().method_997(target.method_1020(p.method_73189()));
        if (!w.method_8621().method_11966(box) || !w.method_8587(p, box) || w.method_22345(box)) return false;
        // Probes downward in half-block steps up to 3 blocks. The first depth where the box is no
        // longer free means there is ground, which returns true. A depth that fails method_22345,
        // or no ground within 3 blocks, returns false.
        for (double depth = 0.5; depth <= 3.0; depth += 0.5) {
            class_238 below = box.method_989(0.0, -depth, 0.0);
            if (w.method_22345(below)) return false;
            if (!w.method_8587(p, below)) return true;
        }
        return false;
    }

    private static void attempt(class_3222 p, State s, ForestRoute r, class_243 pos, Map<String, StoryRules.Value> variables) {
        boolean blocked = r.gateBlocked(variables);
        class_243 target = blocked ? r.gateTarget(pos) : r.target(pos);
        // Cooldown and disarm are set before the safety check, so an unsafe destination is also
        // not retried for 40 ticks.
        s.cooldown = 40;
        s.armed = false;
        if (!safe(p, target)) { Whiteout.LOG.warn("Forest transition {} destination is unsafe for {}", r.id, p.method_5477().getString()); return; }
        // Velocity, rotation, fall distance and sprint are captured before the teleport and
        // restored after it, so the player keeps moving as before.
        class_243 velocity = p.method_18798();
        float yaw = p.method_36454();
        float pitch = p.method_36455();
        double fall = p.field_6017;
        boolean sprint = p.method_5624();
        ForestDelivery.sendArrival(p, target);
        p.method_48105(p.method_51469(), target.field_1352, target.field_1351, target.field_1350, Set.of(), yaw, pitch, false);
        p.method_18799(velocity);
        p.field_6037 = true; p.field_6017 = fall; p.method_5728(sprint);
        p.field_13987.method_14364(new class_2743(p));
        // Dialogue is sent only for a blocked gate with a non-blank dialogue ID.
        if (blocked && !r.blockedDialogue.isBlank()) ForestDelivery.sendGateDialogue(p, r.blockedDialogue);
    }

    /**
     * Removes the whole server entry and resets each state through release.
     */
    public static void clear(MinecraftServer server) {
        Map<UUID, State> states = STATES.remove(server);
        if (states != null) states.values().forEach(ForestLoop::release);
    }
}
