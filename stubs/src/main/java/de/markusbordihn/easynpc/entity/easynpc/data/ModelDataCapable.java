// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.entity.easynpc.data;

import net.minecraft.class_4050;

/** An NPC's model data: the vanilla pose it stands in when no named pose is set. */
public interface ModelDataCapable {
    void setDefaultPose(class_4050 pose);
}
