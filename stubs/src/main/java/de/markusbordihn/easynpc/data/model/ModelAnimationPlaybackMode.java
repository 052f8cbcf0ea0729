// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.data.model;

/** LOOP plays an animation until it is stopped; ONCE plays it through one time. */
public enum ModelAnimationPlaybackMode { LOOP, ONCE }
