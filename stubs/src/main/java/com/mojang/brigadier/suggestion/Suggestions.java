// Stand-in for the host (Minecraft / Fabric), written from this mod's calls only; not the real game.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The texts offered for the word being typed. */
public record Suggestions(List<String> list) { }
