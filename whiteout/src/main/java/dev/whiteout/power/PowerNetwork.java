/*
 * Defines the custom packets between client and server and registers them. There is one
 * client-to-server Action, which carries a block position and an operation code, and four
 * server-to-client payloads for the starter minigame state and dialogue triggers. Each codec
 * writes fields in the same order its reader reads them back. register() must run before any of
 * these packets is sent or received. The single server handler checks the sender and the position,
 * then passes operation 1 to DeviceEntity.pull and operation 2 to DeviceEntity.cancel.
 */
package dev.whiteout.power;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PowerNetwork {
    /**
     * operation is 1 for a pull and 2 for a cancel; the server ignores any other value.
     */
    public record Action(class_2338 pos, int operation) implements class_8710 {
        public static final class_8710.class_9154<Action> ID = new class_8710.class_9154<>(PowerDevices.id("power_action"));
        public static final class_9139<class_9129, Action> CODEC = class_9139.method_56437(
                (buf, value) -> {
                    buf.method_10807(value.pos);
                    buf.method_10804(value.operation);
                },
                buf -> new Action(buf.method_10811(), buf.method_10816()));
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * start is the world tick from which pulls are accepted and progress is the count of good
     * pulls so far. status is a code the client reads: 2 shows a miss line, and 3 or 4 closes the
     * screen.
     */
    public record Starter(class_2338 pos, long start, int progress, int status) implements class_8710 {
        public static final class_8710.class_9154<Starter> ID = new class_8710.class_9154<>(PowerDevices.id("power_starter"));
        public static final class_9139<class_9129, Starter> CODEC = class_9139.method_56437(
                (buf, value) -> {
                    buf.method_10807(value.pos);
                    buf.method_52974(value.start);
                    buf.method_10804(value.progress);
                    buf.method_10804(value.status);
                },
                buf -> new Starter(buf.method_10811(), buf.readLong(), buf.method_10816(), buf.method_10816()));
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Carries no data: the packet's arrival is the whole signal, so both codec halves write and
     * read nothing.
     */
    public record OutageDialogue() implements class_8710 {
        public static final class_8710.class_9154<OutageDialogue> ID = new class_8710.class_9154<>(PowerDevices.id("power_outage_dialogue"));
        public static final class_9139<class_9129, OutageDialogue> CODEC = class_9139.method_56437(
                (buf, value) -> {},
                buf -> new OutageDialogue());
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record OpenDialogues() implements class_8710 {
        public static final class_8710.class_9154<OpenDialogues> ID = new class_8710.class_9154<>(PowerDevices.id("dialogue_catalog_open"));
        public static final class_9139<class_9129, OpenDialogues> CODEC = class_9139.method_56437(
                (buf, value) -> {},
                buf -> new OpenDialogues());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record PlayDialogue(String id, boolean signal) implements class_8710 {
        public static final class_8710.class_9154<PlayDialogue> ID = new class_8710.class_9154<>(PowerDevices.id("dialogue_play"));
        public static final class_9139<class_9129, PlayDialogue> CODEC = class_9139.method_56437(
                (buf, value) -> {
                    // The reader enforces the same 96-character limit as the writer.
                    buf.method_10788(value.id(), 96);
                    buf.method_52964(value.signal());
                },
                buf -> new PlayDialogue(buf.method_10800(96), buf.readBoolean()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(Action.ID, Action.CODEC);
        PayloadTypeRegistry.playS2C().register(Starter.ID, Starter.CODEC);
        PayloadTypeRegistry.playS2C().register(OutageDialogue.ID, OutageDialogue.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenDialogues.ID, OpenDialogues.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayDialogue.ID, PlayDialogue.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Action.ID, (action, context) -> context.server().execute(() -> {
            class_3222 player = context.player();
            class_3218 world = player.method_51469();
            // Drops requests from spectators and dead players. It also drops requests from players
            // more than 6 blocks from the block centre: the squared distance limit is 36, so 5
            // blocks gives 25 and passes, while 7 gives 49 and fails. Positions whose chunk is not
            // loaded are dropped too.
            if (player.method_7325() || !player.method_5805() || player.method_5707(action.pos.method_46558()) > 36
                    || !world.method_22340(action.pos)) return;
            // A position that no longer holds a device does nothing.
            if (world.method_8321(action.pos) instanceof DeviceEntity device) {
                if (action.operation == 1) device.pull(player);
                else if (action.operation == 2) device.cancel(player);
            }
        }));
    }
}
