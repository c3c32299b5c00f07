/*
 * Finds where a raid should strike near a player: it scans storage within targetSearchRadius,
 * reads each found position again to value it, reports what was seen to progression, and passes
 * the valued sites to RaidTargetSelector.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.dries007.tfc.common.blockentities.IngotPileBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class RaidTargets {
    /**
     * Returns null when no scanned position holds an item with a rule; a site counts even if its
     * rules give zero wealth. Progression is told what was observed before that check, so it hears
     * of scans with no target too.
     */
    public static BlockPos find(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RaidStorage.Scan scan = RaidStorage.scan(level, player.blockPosition(), LandRaids.config.targetSearchRadius);
        List<RaidTargetSelector.Site> sites = new ArrayList<>();
        // Container blocks and single-count copies of their items are reported to progression.
        List<ItemStack> observed = new ArrayList<>(); Set<Object> terminals = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BlockPos pos : scan.positions()) {
            // The block itself is observed as an item, whether or not its contents turn out
            // valuable.
            observed.add(new ItemStack(level.getBlockState(pos).getBlock()));
            boolean valuable = false; long wealth = 0;
            for (RaidStorage.Access access : RaidStorage.at(level, pos)) {
                // A network reached through several terminals is valued at the first one only.
                if (access.kind().equals("AE2 terminal") && !terminals.add(access.identity())) continue;
                // Ingot piles are valued from every stored stack down the column, as the scan does.
                List<ItemStack> stacks = new ArrayList<>();
                if (access.kind().equals("TFC ingot pile")) for (BlockPos at = pos; level.getBlockEntity(at) instanceof IngotPileBlockEntity ingots; at = at.below()) stacks.addAll(RaidStorage.pileStacks(level, ingots));
                else for (int slot = 0; slot < access.slots(); slot++) stacks.add(access.peek(slot));
                for (ItemStack stack : stacks) {
                    if (stack.isEmpty()) continue;
                    observed.add(stack.copyWithCount(1));
                    RaidConfig.Rule rule = LandRaids.config.rule(stack);
                    if (rule == null) continue;
                    valuable = true;
                    // Same capped sum as scan: value 2,000,000,000 and 3 items give a term of
                    // 3,000,000,000, and the total clamps to 1,000,000,000.
                    wealth = Math.min(1_000_000_000L, wealth + Math.min(1_000_000_000L, rule.value) * Math.min(1_000_000, stack.getCount()));
                }
                // As in scan, only the first view other than an AE2 terminal is read at a
                // position.
                if (!access.kind().equals("AE2 terminal")) break;
            }
            if (valuable) sites.add(new RaidTargetSelector.Site(pos.getX(), pos.getY(), pos.getZ(), wealth));
        }
        RaidProgression.observe(player, observed);
        if (sites.isEmpty()) return null;
        // Scoring by baseRadius lets a cluster of modest sites outscore one rich site; the
        // position returned is the chosen site's own.
        RaidTargetSelector.Site selected = RaidTargetSelector.choose(sites, player.getBlockX(), player.getBlockZ(), LandRaids.config.baseRadius);
        return new BlockPos(selected.x(), selected.y(), selected.z());
    }

    private RaidTargets() {}
}
