/*
 * Lets the user type a pose name and an animation name for one Easy NPC entity and send them
 * through EasyNpcDirectorCompat, with a loop toggle and a stop button. The entity's UUID string is
 * read at click time, and the typed text is trimmed before it is sent. If EasyNpcServerCompat
 * reports a problem for this entity, the play, stop and loop buttons are disabled and show the
 * problem as a tooltip, while the pose button stays usable.
 */
package dev.whiteout.client.director;

import dev.whiteout.client.UiLanguage;
import dev.whiteout.director.EasyNpcServerCompat;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

/** Director screen for setting an Easy NPC actor's pose and animation. */
public final class EasyNpcDirectorScreen extends class_437 {
    private final class_437 parent;
    private final class_1297 npc;
    private class_342 pose;
    private class_342 animation;
    /**
     * The loop choice lives in the screen, so it survives a rebuild. Toggling it only changes the
     * button label.
     */
    private boolean loop;
    private class_4185 loopButton;

    public EasyNpcDirectorScreen(class_437 parent, class_1297 npc) {
        super(UiLanguage.text("Whiteout Director · Easy NPC"));
        this.parent = parent;
        this.npc = npc;
    }

    @Override
    protected void method_25426() {
        int panel = Math.min(500, this.field_22789 - 28);
        int x = (this.field_22789 - panel) / 2;
        // The same three layout formulas are repeated in the render method so that the drawn
        // labels line up with these fields.
        int y = Math.max(34, this.field_22790 / 2 - 120);
        pose = new class_342(this.field_22793, x, y + 34, panel, 20, UiLanguage.text("Pose"));
        pose.method_1880(128);
        // Pre-filled with "default", which is one of the pose names listed in the hint line.
        pose.method_1852("default");
        this.method_37063(pose);
        animation = new class_342(this.field_22793, x, y + 84, panel, 20, UiLanguage.text("Animation"));
        animation.method_1880(128);
        this.method_37063(animation);
        this.method_37063(class_4185.method_46430(UiLanguage.text("Применить pose"), b -> EasyNpcDirectorCompat.setPose(npc.method_5845(), pose.method_1882().trim()))
                .method_46434(x, y + 110, panel / 2 - 4, 20).method_46431());
        class_4185 playButton = this.method_37063(class_4185.method_46430(UiLanguage.text("▶ Animation"), b -> EasyNpcDirectorCompat.playAnimation(npc.method_5845(), animation.method_1882().trim(), loop, 0))
                .method_46434(x + panel / 2 + 4, y + 110, panel / 2 - 4, 20).method_46431());
        loopButton = this.method_37063(class_4185.method_46430(loopLabel(), b -> {
            loop = !loop;
            // The label is updated on the button itself rather than by rebuilding, so the text
            // fields keep what was typed.
            b.method_25355(loopLabel());
        }).method_46434(x, y + 136, panel / 2 - 4, 20).method_46431());
        class_4185 stopButton = this.method_37063(class_4185.method_46430(UiLanguage.text("■ Stop animation"), b -> EasyNpcDirectorCompat.stopAnimation(npc.method_5845()))
                .method_46434(x + panel / 2 + 4, y + 136, panel / 2 - 4, 20).method_46431());
        // An empty string means no problem was found, and all buttons stay active.
        String problem = EasyNpcServerCompat.animationProblem(npc);
        if (!problem.isEmpty()) {
            playButton.field_22763 = false;
            stopButton.field_22763 = false;
            loopButton.field_22763 = false;
            // One tooltip instance is shared by all three disabled buttons.
            class_7919 tip = class_7919.method_47407(class_2561.method_43470(problem));
            playButton.method_47400(tip);
            stopButton.method_47400(tip);
            loopButton.method_47400(tip);
        }
        // Does the same as closing the screen.
        this.method_37063(class_4185.method_46430(UiLanguage.text("Назад в Easy NPC"), b -> this.field_22787.method_1507(parent))
                .method_46434(x, y + 172, panel, 20).method_46431());
    }

    private class_2561 loopLabel() { return UiLanguage.text("Loop: " + (loop ? "ON" : "OFF")); }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        this.method_25420(g, mx, my, delta);
        super.method_25394(g, mx, my, delta);
        int panel = Math.min(500, this.field_22789 - 28);
        int x = (this.field_22789 - panel) / 2;
        int y = Math.max(34, this.field_22790 / 2 - 120);
        g.method_27534(this.field_22793, UiLanguage.text("Whiteout Director · Easy NPC actor"), this.field_22789 / 2, y - 18, 0xFFDFF5FF);
        // The name and UUID are read from the entity every frame.
        g.method_27535(this.field_22793, UiLanguage.text("NPC: " + npc.method_5477().getString()), x, y, 0xFFB5CBD4);
        g.method_27535(this.field_22793, UiLanguage.text("UUID: " + npc.method_5845()), x, y + 13, 0xFF728A95);
        g.method_27535(this.field_22793, UiLanguage.text("Pose"), x, y + 23, 0xFF8EA6B1);
        g.method_27535(this.field_22793, UiLanguage.text("Animation"), x, y + 73, 0xFF8EA6B1);
        // Hint line listing accepted pose names; any other pose ID can be typed as well.
        g.method_27535(this.field_22793, UiLanguage.text("Позы: default, standing, crouching, sleeping, swimming или ID позы."), x, y + 202, 0xFF78909B);
    }

    @Override public void method_25419() { this.field_22787.method_1507(parent); }
}
