// Stand-in for Minecraft's Advancement: its named criteria (all needed to complete it).
package net.minecraft.advancements;

import java.util.Map;

public record Advancement(Map<String, Criterion> criteria) { }
