// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package net.minecraft;

/** EquipmentSlot. */
public enum class_1304 { field_6173, field_6171, field_6166, field_6172, field_6174, field_6169 }
