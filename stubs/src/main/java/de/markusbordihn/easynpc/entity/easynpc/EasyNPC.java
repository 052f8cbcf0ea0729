// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.entity.easynpc;

import de.markusbordihn.easynpc.entity.easynpc.data.ModelDataCapable;
import net.minecraft.class_1297;

/** An Easy NPC: the entity it is and its model data. */
public interface EasyNPC {
    class_1297 getEntity();
    ModelDataCapable getEasyNPCModelData();
}
