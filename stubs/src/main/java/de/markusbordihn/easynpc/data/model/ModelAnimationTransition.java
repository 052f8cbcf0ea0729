// Stand-in for the Easy NPC mod, written from this mod's calls only; not the real Easy NPC.
package de.markusbordihn.easynpc.data.model;

/** How an animation starts; the stand-in has one way. */
public enum ModelAnimationTransition { DEFAULT }
