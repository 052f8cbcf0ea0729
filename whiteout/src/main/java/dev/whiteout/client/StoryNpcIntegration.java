/*
 * After any screen finishes initializing, adds three buttons to Easy NPC screens: a story toggle,
 * an entry to StoryNpcEditorScreen and an entry to the director actor screen. The buttons are
 * added only when EasyNpcCompat recognizes the screen and resolves an entity from it, and the
 * client's field_1724 is non-null and passes method_68878. Both opened screens get the Easy NPC
 * screen as their parent.
 */
package dev.whiteout.client;

import dev.whiteout.client.director.EasyNpcDirectorScreen;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_4185;

public final class StoryNpcIntegration {
    /**
     * Makes init idempotent, so the listener is registered at most once.
     */
    private static boolean initialized;

    private StoryNpcIntegration() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!EasyNpcCompat.isEasyNpcScreen(screen)) return;
            if (client.field_1724 == null || !client.field_1724.method_68878()) return;
            class_1297 npc = EasyNpcCompat.screenNpc(screen);
            if (npc == null) return;

            int w = 132;
            // A right-aligned column 132 wide with a 6px margin, never left of x=6. Toggle, edit
            // and actor buttons are stacked 24px apart.
            int x = Math.max(6, scaledWidth - w - 6);
            int y = 6;
            class_4185 edit = class_4185.method_46430(UiLanguage.text("Whiteout Story"), b -> {
                        // Re-checked at click time because the registry state can change after the
                        // button was built.
                        if (!StoryNpcRegistry.isStoryNpc(npc)) return;
                        client.method_1507(new StoryNpcEditorScreen(screen, npc));
                    })
                    .method_46434(x, y + 24, w, 20)
                    .method_46431();
            edit.field_22763 = StoryNpcRegistry.isStoryNpc(npc);

            class_4185 actor = class_4185.method_46430(UiLanguage.text("Director Actor"),
                            b -> client.method_1507(new EasyNpcDirectorScreen(screen, npc)))
                    .method_46434(x, y + 48, w, 20)
                    .method_46431();

            class_4185 toggle = class_4185.method_46430(storyLabel(npc), b -> {
                        // Keeps the edit button's active state in sync with the registry; the
                        // Director Actor button stays active either way.
                        boolean enabled = !StoryNpcRegistry.isStoryNpc(npc);
                        StoryNpcRegistry.setEnabled(npc, enabled);
                        b.method_25355(storyLabel(npc));
                        edit.field_22763 = enabled;
                    })
                    .method_46434(x, y, w, 20)
                    .method_46431();

            // Added through Screens.getButtons so they join the screen's existing buttons.
            Screens.getButtons(screen).add(toggle);
            Screens.getButtons(screen).add(edit);
            Screens.getButtons(screen).add(actor);
        });
    }

    private static class_2561 storyLabel(class_1297 npc) {
        return UiLanguage.text("Story NPC: " + (StoryNpcRegistry.isStoryNpc(npc) ? "ON" : "OFF"));
    }
}
