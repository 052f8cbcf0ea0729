// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.configui.client.screen.configuration;

import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import net.minecraft.class_2561;
import net.minecraft.class_437;

/** An NPC's configuration screen; other mods add their buttons to it when it opens. */
public class ConfigurationScreen extends class_437 {
    private final EasyNPC npc;

    public ConfigurationScreen(EasyNPC npc) {
        super(class_2561.method_43470("Easy NPC: " + npc.getEntity().method_5477().getString()));
        this.npc = npc;
    }

    public EasyNPC getEasyNPC() { return npc; }
}
