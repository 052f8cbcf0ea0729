/*
 * Client screen for the generator starter minigame, built from a PowerNetwork.Starter packet and
 * refreshed by later ones through update(). A pull, from the button or the space bar, sends Action
 * 1 and blocks further pulls until the server replies. Pulls are accepted only once world time
 * reaches the packet's start tick. Every close sends Action 2 to cancel, including closes forced
 * when the player dies, moves more than 6 blocks away or the device disappears.
 */
package dev.whiteout.power;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import org.lwjgl.glfw.GLFW;

public final class StarterScreen extends SharpScreen {
    public final class_2338 pos;
    private long epoch;
    private int progress;
    private int status;
    /**
     * True from sending a pull until the next Starter update arrives, so only one pull is pending
     * at a time.
     */
    private boolean waiting;
    private class_4185 pull;

    public StarterScreen(PowerNetwork.Starter starter) {
        super(class_2561.method_43471("screen.whiteout.starter"));
        pos = starter.pos();
        epoch = starter.start();
        progress = starter.progress();
        status = starter.status();
    }

    @Override
    protected void method_25426() {
        pull = method_37063(class_4185
                .method_46430(class_2561.method_43471("screen.whiteout.pull"), button -> pull())
                .method_46434(field_22789 / 2 - 100, field_22790 / 2 + 55, 200, 22)
                .method_46431());
    }

    public void update(PowerNetwork.Starter starter) {
        epoch = starter.start();
        progress = starter.progress();
        status = starter.status();
        waiting = false;
        // Status 3 or 4 ends the minigame, and closing here also sends the cancel action.
        if (status == 3 || status == 4) method_25419();
    }

    private void pull() {
        if (waiting || field_22787 == null || field_22787.field_1687 == null
                || field_22787.field_1687.method_8510() < epoch) return;
        waiting = true;
        ClientPlayNetworking.send(new PowerNetwork.Action(pos, 1));
    }

    @Override
    public void method_25393() {
        if (field_22787 == null || field_22787.field_1687 == null || field_22787.field_1724 == null
                || !field_22787.field_1724.method_5805()
                || field_22787.field_1724.method_5707(pos.method_46558()) > 36
                || !(field_22787.field_1687.method_8321(pos) instanceof DeviceEntity)) {
            method_25419();
            return;
        }
        // The button stays disabled while a pull is pending or before the start tick.
        pull.field_22763 = !waiting && field_22787.field_1687.method_8510() >= epoch;
    }

    @Override
    public boolean method_25421() {
        // Keeps the game running behind the screen, so world time and the marker keep advancing.
        return false;
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) {
            // Cancel is sent only while a network connection exists.
            if (field_22787.method_1562() != null) ClientPlayNetworking.send(new PowerNetwork.Action(pos, 2));
            field_22787.method_1507(null);
        }
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == GLFW.GLFW_KEY_SPACE) {
            pull();
            return true;
        }
        return super.method_25404(key, scancode, modifiers);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x88070B0E);
        int left = field_22789 / 2 - 150;
        int top = field_22790 / 2;
        context.method_25294(left - 18, top - 90, left + 318, top + 95, 0xED151E23);
        context.method_27534(field_22793, field_22785, field_22789 / 2, top - 72, 0xE4ECEB);
        context.method_27534(field_22793, class_2561.method_43471("screen.whiteout.instruction"),
                field_22789 / 2, top - 48, 0xAAB7BA);
        context.method_25294(left, top - 10, left + 300, top + 10, 0xFF303B41);
        // The green window sits on the 300-pixel bar in proportion to the period. At progress 0 it
        // spans from 300 × 28 / 48 = 175 to 300 × 39 / 48 = 243 pixels.
        context.method_25294(left + 300 * StarterLogic.windowStart(progress) / StarterLogic.period(progress), top - 10,
                left + 300 * StarterLogic.windowEnd(progress) / StarterLogic.period(progress), top + 10, 0xFF577D55);
        if (field_22787 != null && field_22787.field_1687 != null) {
            long elapsed = field_22787.field_1687.method_8510() - epoch;
            // delta adds the fraction of the current tick so the marker moves smoothly. For
            // example, phase 30 with delta 0.5 at period 48 gives 0.646, about 193 pixels. Before
            // the start tick the marker rests at the left edge.
            float phase = elapsed < 0 ? 0 : (StarterLogic.phase(elapsed, progress) + delta)
                    / StarterLogic.period(progress);
            int marker = left + (int) (300 * phase);
            context.method_25294(marker - 2, top - 15, marker + 2, top + 15, 0xFFF0D8A2);
        }
        context.method_27534(field_22793,
                class_2561.method_43469("screen.whiteout.progress", progress, StarterLogic.PULLS),
                field_22789 / 2, top + 23, 0xE4ECEB);
        // Status 2 marks the last pull as a miss.
        if (status == 2) context.method_27534(field_22793,
                class_2561.method_43471("screen.whiteout.miss"), field_22789 / 2, top + 39, 0xD58A75);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
