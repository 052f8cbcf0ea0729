/*
 * Adds three buttons to the top-right corner of an EasyNpc screen, but only when the local player
 * passes the method_7337 check and the screen resolves to an NPC. A toggle flips the NPC's story
 * flag in StoryNpcRegistry, an editor button stays inactive unless that flag is set, and a
 * director button opens EasyNpcDirectorScreen. The toggle's handler updates its own label and the
 * editor's active state, so the three buttons stay consistent without reopening the screen.
 */
package dev.whiteout.client;

import dev.whiteout.client.director.EasyNpcDirectorScreen;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_4185;

public final class StoryNpcIntegration {
	private static boolean initialized;
	private StoryNpcIntegration() {
	}

	/**
	 * Repeated calls are harmless because the flag lets the AFTER_INIT listener be registered only
	 * once.
	 */
	public static void init() {
		if (initialized)
			return;
		initialized = true;
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (!EasyNpcCompat.isEasyNpcScreen(screen) || client.field_1724 == null || !client.field_1724.method_7337())
				return;
			class_1297 npc = EasyNpcCompat.screenNpc(screen);
			if (npc == null)
				return;
			int width = 132;
			// The buttons are 132 wide and sit 6 pixels from the right edge, but x never drops
			// below 6; on a 100-wide screen, 100-132-6 is negative, so x becomes 6.
			int x = Math.max(6, scaledWidth - width - 6), y = 6;
			class_4185 editor = class_4185.method_46430(UiLanguage.text("Whiteout Story"),
					button -> {
						// The registry is checked again on click because the toggle can clear the
						// flag after this button was built.
						if (!StoryNpcRegistry.isStoryNpc(npc))
							return;
						client.method_1507(new StoryNpcEditorScreen(screen, npc));
					})
					.method_46434(x, y + 24, width, 20).method_46431();
			editor.field_22763 = StoryNpcRegistry.isStoryNpc(npc);
			class_4185 director = class_4185.method_46430(UiLanguage.text("Director Actor"),
					button -> client.method_1507(new EasyNpcDirectorScreen(screen, npc)))
					.method_46434(x, y + 48, width, 20).method_46431();
			// The new state is read from the registry and then re-read for the label, so the text
			// always shows what setEnabled left behind.
			class_4185 toggle = class_4185.method_46430(storyLabel(npc), button -> {
				boolean enabled = !StoryNpcRegistry.isStoryNpc(npc);
				StoryNpcRegistry.setEnabled(npc, enabled);
				button.method_25355(storyLabel(npc));
				editor.field_22763 = enabled;
			}).method_46434(x, y, width, 20).method_46431();
			Screens.getButtons(screen).add(toggle);
			Screens.getButtons(screen).add(editor);
			Screens.getButtons(screen).add(director);
		});
	}

	private static class_2561 storyLabel(class_1297 npc) {
		return UiLanguage.text("Story NPC: " + (StoryNpcRegistry.isStoryNpc(npc) ? "ON" : "OFF"));
	}
}
