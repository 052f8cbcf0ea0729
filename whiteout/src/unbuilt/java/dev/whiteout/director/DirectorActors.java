/*
 * Lets one Director session per server take over mobs with scripted actions. begin replaces any
 * earlier session, and command installs an ActorGoal at priority -100 on the target mob. tick is
 * meant to run every server tick: it counts goals down and removes finished ones. Each goal
 * records two mob flags on creation and restores them on release. The session token guards stop
 * and command, so a caller holding an older token cannot affect a newer session.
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

/** Drives mobs through scripted director actions using a high-priority goal per actor. */
public final class DirectorActors {
    public enum Action { WALK, RUN, STOP, WAIT, FACE_POINT, LOOK_PLAYER }
    /**
     * Weak keys let a session be dropped along with its server object.
     */
    private static final Map<MinecraftServer, Session> sessions = new WeakHashMap<>();

    private static final class Session {
        UUID token; UUID player; Consumer<String> report;
        final Map<UUID, ActorGoal> goals = new HashMap<>();
        Session(UUID token, UUID player, Consumer<String> report) { this.token = token; this.player = player; this.report = report; }
    }

    /**
     * The previous session's goals are released before the new session replaces it.
     */
    public static void begin(MinecraftServer server, UUID token, UUID player, Consumer<String> report) {
        stopAll(server);
        sessions.put(server, new Session(token, player, report));
    }

    public static void stop(MinecraftServer server, UUID token) {
        Session current = sessions.get(server);
        if (current != null && current.token.equals(token)) stopAll(server);
    }

    public static void stopAll(MinecraftServer server) {
        Session current = sessions.remove(server);
        if (current != null) for (ActorGoal goal : current.goals.values()) goal.release();
    }

    public static void tick(MinecraftServer server) {
        Session current = sessions.get(server);
        if (current == null) return;
        Iterator<Map.Entry<UUID, ActorGoal>> it = current.goals.entrySet().iterator();
        while (it.hasNext()) {
            ActorGoal goal = it.next().getValue();
            // A goal ends when it is done, its mob is gone, or its countdown hits zero; with
            // remaining 40, the 40th tick call releases it.
            if (goal.done || !goal.mob.method_5805() || goal.mob.method_31481() || --goal.remaining <= 0) {
                goal.release();
                it.remove();
            }
        }
    }

    public static boolean command(MinecraftServer server, UUID token, class_3218 level, UUID actorId, Action action, class_243 point, float speed, int ticks) {
        // A missing session or a wrong token fails silently, without a report.
        Session current = sessions.get(server); if (current == null || !current.token.equals(token)) return false;
        class_1297 entity = level.method_14190(actorId);
        if (!(entity instanceof class_1308 mob)) { current.report.accept("Director: актёр не найден или не поддерживает навигацию (нужен MobEntity)."); return false; }
        // The old goal is released before the new one is built, so the new goal records the flags
        // as they were restored, not the overridden ones.
        ActorGoal old = current.goals.remove(actorId); if (old != null) old.release();
        if (action == Action.STOP) return true;
        // At most 32 actors at once; a replaced actor was already removed above and does not
        // count.
        if (current.goals.size() >= 32) { current.report.accept("Director: не больше 32 актёров одновременно."); return false; }
        // Speed is clamped to 0.1–2.0. When ticks is 0 or less, WALK and RUN default to 600 ticks
        // and the other actions to 40.
        ActorGoal goal = new ActorGoal(mob, current, action, point, class_3532.method_15363(speed, 0.1F, 2.0F), ticks > 0 ? ticks : (action == Action.WALK || action == Action.RUN ? 600 : 40));
        current.goals.put(actorId, goal);
        // Clears this mob flag so the goal can run; release puts back the value recorded in the
        // goal's constructor.
        mob.method_5977(false);
        ((MobGoalsAccessor) mob).whiteout$goals().method_6277(-100, goal);
        return true;
    }

    /**
     * Claims three control flags so lower-priority goals needing them are held off. Both start and
     * continue checks reduce to not done and not released.
     */
    private static final class ActorGoal extends class_1352 {
        final class_1308 mob; final Session session; final Action action; final class_243 target; final float speed; final boolean oldAi; final boolean oldSprint;
        int remaining; int age; boolean done; boolean released;
        ActorGoal(class_1308 mob, Session session, Action action, class_243 target, float speed, int remaining) {
            this.mob = mob; this.session = session; this.action = action; this.target = target; this.speed = speed; this.remaining = remaining;
            oldAi = mob.method_5987(); oldSprint = mob.method_5624();
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407));
        }
        public boolean method_6264() { return !done && !released; }
        public boolean method_6266() { return method_6264(); }
        public boolean method_6267() { return false; }
        public boolean method_38846() { return true; }
        public void method_6269() { mob.method_5942().method_6340(); }
        public void method_6268() {
            ++age;
            if (action == Action.WALK || action == Action.RUN) {
                // Arrival means a squared distance under 0.64, that is, closer than 0.8 blocks.
                if (mob.method_19538().method_1025(target) < 0.64D) { done = true; return; }
                mob.method_5728(action == Action.RUN);
                // Repaths on the first tick and every 20th; RUN scales speed by 1.35, so 1.0
                // becomes 1.35.
                if (age == 1 || age % 20 == 0) {
                    boolean started = mob.method_5942().method_6337(target.field_1352, target.field_1351, target.field_1350,
                        speed * (action == Action.RUN ? 1.35D : 1.0D));
                    class_11 path = mob.method_5942().method_6345();
                    if (!started || path == null || !path.method_21655()) {
                        // Path failures before age 40 are retried silently, so only a goal still
                        // pathless at a later repath reports and ends.
                        if (age >= 40) { session.report.accept("Director: актёр не нашёл путь к точке."); done = true; }
                    }
                }
            } else {
                // Non-moving actions halt navigation every tick; WAIT does nothing more until its
                // countdown ends.
                mob.method_5942().method_6340();
                class_243 point = target;
                if (action == Action.LOOK_PLAYER) {
                    class_3222 player = mob.method_5682().method_3760().method_14602(session.player);
                    // LOOK_PLAYER ends when the player is offline or in another world.
                    if (player == null || player.method_37908() != mob.method_37908()) { done = true; return; }
                    point = player.method_33571();
                }
                if (action == Action.FACE_POINT || action == Action.LOOK_PLAYER) {
                    class_243 d = point.method_1020(mob.method_33571());
                    // Yaw from atan2(-dx, dz): a point straight along +z gives 0°, and along +x
                    // gives -90°.
                    float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
                    mob.method_36456(yaw); mob.method_5847(yaw); mob.method_5636(yaw);
                    mob.method_5988().method_6230(point.field_1352, point.field_1351, point.field_1350, 30.0F, 30.0F);
                }
            }
        }
        /**
         * The released flag makes this idempotent. It zeroes movement inputs, removes the goal
         * from the selector and restores both recorded flags.
         */
        void release() {
            if (released) return; released = true;
            mob.method_5942().method_6340();
            mob.method_5930(0.0F); mob.method_5938(0.0F);
            ((MobGoalsAccessor) mob).whiteout$goals().method_6280(this);
            mob.method_5977(oldAi); mob.method_5728(oldSprint);
        }
    }
}
