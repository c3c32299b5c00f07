// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress (kept in memory).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress(advancement.value().criteria().keySet()));
    }

    /** Completes one criterion; true when it was newly completed. Announces the advancement once it is done. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress state = getOrStartProgress(advancement);
        boolean wasDone = state.isDone();
        if (!state.grantProgress(criterion)) return false;
        // Printed to standard out here, unlike the game, which announces it in chat.
        if (!wasDone && state.isDone()) System.out.println(player.getScoreboardName() + " has made the advancement [" + advancement.id() + "]");
        return true;
    }
}
