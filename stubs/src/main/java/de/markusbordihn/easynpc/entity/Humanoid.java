// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.entity;

import de.markusbordihn.easynpc.configui.client.screen.configuration.ConfigurationScreen;
import de.markusbordihn.easynpc.data.model.ModelAnimationPlaybackMode;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import de.markusbordihn.easynpc.entity.easynpc.data.ModelDataCapable;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_4050;

/**
 * The NPC of type easy_npc:humanoid: a mob whose model has a few named poses and animations. It
 * keeps its pose (a named one, or else its vanilla default pose) and the animation it plays.
 * Sneak-use by an op in creative opens its configuration screen.
 */
public class Humanoid extends class_1308 implements EasyNPC, ModelDataCapable {
    /** The model's named poses (ids) and its animations with their length in ticks. */
    private static final Set<String> POSES = Set.of("easy_npc:pose/humanoid/sitting", "easy_npc:pose/humanoid/kneeling", "easy_npc:pose/humanoid/pointing");
    private static final Map<String, Integer> ANIMATIONS = Map.of("wave", 40, "bow", 30, "dance", 80);
    private static final Map<class_4050, String> VANILLA = Map.of(class_4050.field_18076, "standing", class_4050.field_18081, "crouching",
            class_4050.field_18078, "sleeping", class_4050.field_18079, "swimming");
    private class_4050 defaultPose = class_4050.field_18076;
    private String pose, animation;
    private ModelAnimationPlaybackMode mode;
    private int animationTicks;

    public Humanoid(class_1937 world) { super(world, "easy_npc:humanoid"); }

    @Override public class_1297 getEntity() { return this; }
    @Override public ModelDataCapable getEasyNPCModelData() { return this; }
    @Override public void setDefaultPose(class_4050 p) { defaultPose = p; }

    /** Sets a named pose of the model; false (nothing changed) when the model has no such pose. */
    public boolean hostPose(String id) {
        if (!POSES.contains(id)) return false;
        pose = id;
        return true;
    }

    /** Drops the named pose and stands in that vanilla pose. */
    public void hostVanillaPose(class_4050 p) {
        pose = null;
        defaultPose = p;
        method_18380(p);
    }

    public boolean hostAnimated() { return !ANIMATIONS.isEmpty(); }

    /** Starts a named animation of the model in that mode; false when the model has none of that name. */
    public boolean hostPlay(String name, ModelAnimationPlaybackMode playback) {
        if (!ANIMATIONS.containsKey(name) || playback == null) return false;
        animation = name;
        mode = playback;
        animationTicks = 0;
        return true;
    }

    /** Stops the animation that plays; false when none does. */
    public boolean hostStop() {
        boolean playing = animation != null;
        animation = null;
        return playing;
    }

    /** A ONCE animation ends after its length; a LOOP one starts over. */
    @Override public void method_5773() {
        super.method_5773();
        if (animation != null && ++animationTicks >= ANIMATIONS.get(animation)) {
            if (mode == ModelAnimationPlaybackMode.ONCE) animation = null;
            animationTicks = 0;
        }
    }

    /** Sneak-use by an op in creative opens the configuration screen (on the client). */
    @Override public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (!player.method_37908().method_8608() || !player.method_5715() || !player.method_68878()) return class_1269.field_5811;
        class_310.method_1551().method_1507(new ConfigurationScreen(this));
        return class_1269.field_5812;
    }

    /** Host: its pose and animation, as the where verb prints them. */
    public String hostState() {
        return "pose " + (pose != null ? pose : VANILLA.get(defaultPose)) + " animation " + (animation == null ? "none" : animation + " (" + mode + ")");
    }
}
