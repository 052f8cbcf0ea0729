// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.api.pose;

import de.markusbordihn.easynpc.entity.Humanoid;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import java.util.Locale;
import net.minecraft.class_2960;
import net.minecraft.class_4050;

/** Sets an NPC's pose: a named pose of its model (by id or by name), or a vanilla one. True only when it was set. */
public final class ModelPoseAPI {
    private ModelPoseAPI() { }

    public static boolean setPose(EasyNPC npc, class_2960 id) { return npc instanceof Humanoid h && id != null && h.hostPose(id.toString()); }

    /** A bare name is one of the model's poses: "Sitting" is easy_npc:pose/humanoid/sitting. */
    public static boolean setPose(EasyNPC npc, String name) {
        return name != null && npc instanceof Humanoid h && h.hostPose("easy_npc:pose/humanoid/" + name.trim().toLowerCase(Locale.ROOT).replace(' ', '_'));
    }

    public static boolean resetPose(EasyNPC npc) { return setVanillaPose(npc, class_4050.field_18076); }

    public static boolean setVanillaPose(EasyNPC npc, class_4050 pose) {
        if (!(npc instanceof Humanoid h) || pose == null) return false;
        h.hostVanillaPose(pose);
        return true;
    }
}
