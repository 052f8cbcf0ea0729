/*
 * Lets ForestWarmup supply chunk sections while loadFromPacket handles a packet. Right after the
 * chunk's clear() call, ForestWarmup.reuse gets this chunk and the packet buffer, and its result
 * is kept in a per-chunk flag. The redirect of each section's readDataPacket then skips the normal
 * read when that flag is true. The flag is reassigned on every load, so each packet decides
 * afresh.
 */
package dev.whiteout.mixin;

import dev.whiteout.client.forest.ForestWarmup;

import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_6603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2818.class)
public abstract class ForestChunkMixin {
    @Unique private boolean whiteout$preparedSections;

    @Inject(method = "loadFromPacket", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/chunk/WorldChunk;clear()V", shift = At.Shift.AFTER))
    private void whiteout$prepared(class_2540 buf, class_2487 heightmap,
                                   Consumer<class_6603.class_6605> entities,
                                   CallbackInfo ci) {
        whiteout$preparedSections =
                ForestWarmup.reuse((class_2818) (Object) this, buf);
    }

    @Redirect(method = "loadFromPacket", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/chunk/ChunkSection;readDataPacket(Lnet/minecraft/network/PacketByteBuf;)V"))
    private void whiteout$readSections(class_2826 section, class_2540 buf) {
        // When the flag is false, each section reads from buf just as the unredirected call would.
        if (!whiteout$preparedSections) section.method_12258(buf);
    }
}
