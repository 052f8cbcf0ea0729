/*
 * Keeps at most one token-owned session per server, whose goals make mobs walk, run, wait, face a
 * point or face the session player. command checks the token, replaces any earlier goal for the
 * actor and adds a new goal at priority -100. tick counts down each goal's lifetime and releases
 * finished, dead or removed actors. release restores the two flags recorded when the goal was made
 * and removes the goal. Starting or stopping a session releases every goal of the old one.
 */
package dev.whiteout.director;

import dev.whiteout.mixin.MobGoalsAccessor;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.class_11;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

/** Короткие команды Director для мобов-актёров: ходьба, бег, ожидание и взгляд. */
public final class DirectorActors {
    public enum Action { WALK, RUN, STOP, WAIT, FACE_POINT, LOOK_PLAYER }
    /**
     * Weak keys let a server that is no longer referenced elsewhere be collected together with its
     * session.
     */
    private static final Map<MinecraftServer, Session> sessions = new WeakHashMap<>();

    private static final class Session {
        /**
         * Goals are keyed by actor UUID, so each actor has at most one goal.
         */
        UUID token, player; Consumer<String> report; final Map<UUID, ActorGoal> goals = new HashMap<>();
        Session(UUID token, UUID player, Consumer<String> report) { this.token = token; this.player = player; this.report = report; }
    }

    /**
     * Any earlier session is released first, so a server never holds two.
     */
    public static void begin(MinecraftServer server, UUID token, UUID player, Consumer<String> report) { stopAll(server); sessions.put(server, new Session(token, player, report)); }
    /**
     * Acts only on a matching token, so an old caller cannot end a newer session.
     */
    public static void stop(MinecraftServer server, UUID token) { Session s = sessions.get(server); if (s != null && s.token.equals(token)) stopAll(server); }
    public static void stopAll(MinecraftServer server) { Session s = sessions.remove(server); if (s != null) for (ActorGoal g : s.goals.values()) g.release(); }

    public static void tick(MinecraftServer server) {
        Session s = sessions.get(server); if (s == null) return;
        Iterator<Map.Entry<UUID, ActorGoal>> it = s.goals.entrySet().iterator();
        while (it.hasNext()) {
            ActorGoal g = it.next().getValue();
            // Removing through the iterator avoids concurrent modification. Because remaining is
            // pre-decremented, a 40-tick goal is released on the 40th tick call; the decrement is
            // skipped once an earlier condition is true.
            if (g.done || !g.mob.method_5805() || g.mob.method_31481() || --g.remaining <= 0) { g.release(); it.remove(); }
        }
    }

    public static boolean command(MinecraftServer server, UUID token, class_3218 world, UUID actor, Action action, class_243 target, float speed, int ticks) {
        // A missing session or wrong token returns false without a report.
        Session s = sessions.get(server); if (s == null || !s.token.equals(token)) return false;
        class_1297 entity = world.method_66347(actor);
        if (!(entity instanceof class_1308 mob)) { s.report.accept("Director: актёр не найден или не поддерживает навигацию (нужен MobEntity)."); return false; }
        // The old goal is released before the STOP check, so STOP just clears the actor.
        ActorGoal old = s.goals.remove(actor); if (old != null) old.release();
        if (action == Action.STOP) return true;
        // Checked after the old goal is removed, so re-commanding an actor already counted still
        // works at the limit of 32.
        if (s.goals.size() >= 32) { s.report.accept("Director: не больше 32 актёров одновременно."); return false; }
        // Speed is clamped to 0.1–2.0. Ticks of 0 or less default to 600 for WALK and RUN and 40
        // otherwise, e.g. a WAIT with 0 ticks lasts 40 tick calls.
        ActorGoal goal = new ActorGoal(mob, s, action, target, class_3532.method_15363(speed, 0.1f, 2.0f), ticks > 0 ? ticks : action == Action.WALK || action == Action.RUN ? 600 : 40);
        s.goals.put(actor, goal); mob.method_5977(false); ((MobGoalsAccessor) mob).whiteout$goals().method_6277(-100, goal); return true;
    }

    private static final class ActorGoal extends class_1352 {
        final class_1308 mob; final Session session; final Action action; final class_243 target; final float speed; final boolean oldAi, oldSprint; int remaining, age; boolean done, released;
        ActorGoal(class_1308 mob, Session s, Action a, class_243 t, float speed, int ttl) { this.mob=mob; session=s; action=a; target=t; this.speed=speed; remaining=ttl; oldAi=mob.method_5987(); oldSprint=mob.method_5624(); method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407)); }
        /**
         * Continuing uses the same test, so the goal runs until done or released.
         */
        @Override public boolean method_6264() { return !done && !released; }
        @Override public boolean method_6266() { return method_6264(); }
        @Override public boolean method_6267() { return false; }
        @Override public void method_6269() { mob.method_5942().method_6340(); }
        @Override public boolean method_38846() { return true; }
        @Override public void method_6268() {
            age++;
            if (action == Action.WALK || action == Action.RUN) {
                // A squared distance below 0.64 means within 0.8 blocks of the target.
                if (mob.method_73189().method_1025(target) < 0.64) { done = true; return; }
                mob.method_5728(action == Action.RUN);
                // The path is requested on the first tick and every 20th; RUN multiplies speed by
                // 1.35, e.g. 1.0 becomes 1.35.
                if (age == 1 || age % 20 == 0) {
                    boolean started = mob.method_5942().method_6337(target.field_1352, target.field_1351, target.field_1350, speed * (action == Action.RUN ? 1.35 : 1.0));
                    class_11 path = mob.method_5942().method_6345();
                    // Failure is reported only from age 40 on, allowing earlier retries.
                    if ((!started || path == null || !path.method_21655()) && age >= 40) { session.report.accept("Director: актёр не нашёл путь к точке."); done = true; }
                }
            } else {
                // Navigation is stopped every tick so non-moving actions keep the mob in place;
                // WAIT does nothing more.
                mob.method_5942().method_6340(); class_243 point = target;
                if (action == Action.LOOK_PLAYER) {
                    class_3222 p = mob.method_73183().method_8503().method_3760().method_14602(session.player);
                    // The goal ends when the player is offline or in another world.
                    if (p == null || p.method_51469() != mob.method_73183()) { done = true; return; }
                    point = p.method_33571();
                }
                if (action == Action.FACE_POINT || action == Action.LOOK_PLAYER) {
                    // Yaw is atan2(-dx, dz) in degrees, e.g. a point along +z gives 0 and along +x
                    // gives -90.
                    class_243 dir = point.method_1020(mob.method_33571()); float yaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
                    mob.method_36456(yaw); mob.method_5847(yaw); mob.method_5636(yaw); mob.method_5988().method_6230(point.field_1352, point.field_1351, point.field_1350, 30f, 30f);
                }
            }
        }
        /**
         * The released flag makes repeated calls do nothing; the recorded flags are put back last.
         */
        void release() { if (released) return; released = true; mob.method_5942().method_6340(); mob.method_5930(0.0F); mob.method_5938(0.0F); ((MobGoalsAccessor) mob).whiteout$goals().method_6280(this); mob.method_5977(oldAi); mob.method_5728(oldSprint); }
    }
}
