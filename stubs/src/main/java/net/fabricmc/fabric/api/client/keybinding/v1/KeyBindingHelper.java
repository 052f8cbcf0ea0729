// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

/** Keeps the registered key bindings; the host finds them by translation key or key name. */
public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    public static class_304 registerKeyBinding(class_304 binding) {
        BINDINGS.add(binding);
        return binding;
    }

    /** Host: the registered bindings, in registration order. */
    public static List<class_304> hostBindings() { return List.copyOf(BINDINGS); }

    private KeyBindingHelper() { }
}
