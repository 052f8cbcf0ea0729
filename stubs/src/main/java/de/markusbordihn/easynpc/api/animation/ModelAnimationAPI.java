// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.api.animation;

import de.markusbordihn.easynpc.data.model.ModelAnimationPlaybackMode;
import de.markusbordihn.easynpc.data.model.ModelAnimationTransition;
import de.markusbordihn.easynpc.entity.Humanoid;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;

/** Plays and stops an NPC's named animations. True only when it did so. */
public final class ModelAnimationAPI {
    private ModelAnimationAPI() { }

    public static boolean supportsAnimations(EasyNPC npc) { return npc instanceof Humanoid h && h.hostAnimated(); }

    public static boolean playAnimation(EasyNPC npc, String name, ModelAnimationPlaybackMode mode, ModelAnimationTransition transition) {
        return npc instanceof Humanoid h && h.hostPlay(name, mode);
    }

    public static boolean stopAnimation(EasyNPC npc) { return npc instanceof Humanoid h && h.hostStop(); }
}
