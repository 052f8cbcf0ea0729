// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    /** A live list: adding a widget adds it to the screen's children and drawables. */
    public static List<class_339> getButtons(class_437 screen) { return screen.hostButtons(); }

    private Screens() { }
}
