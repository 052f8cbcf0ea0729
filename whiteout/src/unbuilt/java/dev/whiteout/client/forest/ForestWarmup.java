/*
 * Hooks a client-side section cache into the client's lifecycle. Received section payloads are
 * offered to the cache with the current time, one entry is prepared at the end of every client
 * tick, and the cache is cleared on disconnect.
 */
package dev.whiteout.client.forest;

import dev.whiteout.forest.ForestSectionCache;
import dev.whiteout.forest.ForestSectionsPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_2540;
import net.minecraft.class_2818;

public final class ForestWarmup {
   private static final ForestSectionCache CACHE = new ForestSectionCache();
   public static void init(){ClientPlayNetworking.registerGlobalReceiver(ForestSectionsPayload.ID,(p,c)->CACHE.offer(c.client().field_1687,p,class_156.method_658())); ClientTickEvents.END_CLIENT_TICK.register(c->CACHE.prepareOne(c.field_1687,class_156.method_658())); ClientPlayConnectionEvents.DISCONNECT.register((h,c)->CACHE.clear());}
   /**
    * Consults the cache only when the chunk's world flag checked here is true; otherwise it
    * returns false without touching the cache.
    */
   public static boolean reuse(class_2818 chunk,class_2540 fresh){return chunk.method_12200().field_9236 && CACHE.reuse(chunk,fresh,class_156.method_658());}
   private ForestWarmup(){}
}
