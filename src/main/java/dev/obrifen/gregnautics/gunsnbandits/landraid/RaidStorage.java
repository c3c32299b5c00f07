/*
 * Turns blocks in the world into a common slot-and-take view of their items, then uses it to pick
 * loot and to appraise an area. at() tries TFC ingot piles, plain containers, TFC inventories,
 * GregTech crates and bulk storage, AE2 terminals on the block or its active parts, and last
 * item-handler capabilities, returning the first of these that yields anything. choose() walks
 * those views for the single most valuable stack that fits a weight limit, testing with simulated
 * takes. scan() sweeps loaded chunks around a point, counting storage kinds and summing configured
 * item values capped at one billion.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartHost;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.ITerminalHost;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.common.machine.storage.CrateMachine;
import com.gregtechceu.gtceu.common.machine.storage.QuantumChestMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.dries007.tfc.common.blockentities.BarrelBlockEntity;
import net.dries007.tfc.common.blockentities.IngotPileBlockEntity;
import net.dries007.tfc.common.blockentities.InventoryBlockEntity;
import net.dries007.tfc.common.blockentities.LargeVesselBlockEntity;
import net.dries007.tfc.common.blocks.devices.IngotPileBlock;
import net.dries007.tfc.common.blocks.devices.SealableDeviceBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class RaidStorage {
    /**
     * The same view covers every storage kind, so raid code never touches the backing block;
     * kind() is a label that scan and the target finder also compare against the literal strings
     * "AE2 terminal" and "TFC ingot pile".
     */
    public interface Access {
        /**
         * Slots run from 0 to slots()-1. When simulate is true, take reports what would come out and
         * changes nothing. identity() is what duplicate checks compare by reference.
         */
        int slots(); ItemStack peek(int slot); ItemStack take(int slot, int amount, boolean simulate); default Object identity() {return this;} String kind();
    }

    /**
     * A picked slot with the simulated stack it would yield and the value rule that matched it;
     * the stack is a copy, so it does not follow later changes to the slot.
     */
    public record Choice(Access access, int slot, ItemStack stack, RaidConfig.Rule rule) {}
    /**
     * Result of scan(): positions of storage blocks found, total value capped at 1,000,000,000,
     * how many positions showed each kind, and how many block entities in range gave no view.
     */
    public record Scan(List<BlockPos> positions, long value, Map<String, Integer> kinds, int unknown){}

    /**
     * Returns an empty list when the chunk is unloaded, there is no block entity, or the block's
     * registry id is in excludedBlocks; otherwise one view, or possibly several for terminals and
     * capabilities.
     */
    public static List<Access> at(ServerLevel level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) return List.of();
        var be = level.getBlockEntity(pos);
        if (be == null || LandRaids.config.excludedBlocks.contains(BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString())) return List.of();
        if (be instanceof IngotPileBlockEntity pile && be.getBlockState().getBlock() instanceof IngotPileBlock block) {
            // Only the topmost pile of a column can be raided; a pile with another pile above it
            // yields nothing here.
            if (level.getBlockEntity(pos.above()) instanceof IngotPileBlockEntity) return List.of();
            return List.of(new Access() {
                public int slots() { return 1; } public String kind() { return "TFC ingot pile"; }
                // Contents are read from the pile's saved data, and the last entry of its "stacks"
                // list is shown whatever slot is asked for.
                public ItemStack peek(int slot) { var tag = pile.saveWithoutMetadata(level.registryAccess()).getList("stacks", Tag.TAG_COMPOUND); return tag.isEmpty() ? ItemStack.EMPTY : ItemStack.parseOptional(level.registryAccess(), tag.getCompound(tag.size() - 1)); }
                public ItemStack take(int slot, int amount, boolean simulate) {
                    if (amount < 1) return ItemStack.EMPTY;
                    // A simulated take ignores amount and reports the whole top stack, while a
                    // real take removes one ingot through removeIngot.
                    if (simulate) return peek(slot).copy();
                    var taken = pile.removeIngot();
                    // After a real removal the count property drops by one; going from 1 to 0
                    // removes the block, otherwise the lower count is set with flag 3 so clients
                    // see it.
                    if (!taken.isEmpty()) { var state = level.getBlockState(pos); int count = state.getValue(block.getCountProperty()) - 1; if (count == 0) level.removeBlock(pos, false); else level.setBlock(pos, state.setValue(block.getCountProperty(), count), 3); pile.setChanged(); }
                    return taken;
                }
            });
        }
        // A Container is wrapped before the TFC, GregTech and AE2 checks, so those later branches
        // only see block entities that are not Containers.
        if (be instanceof Container c) return List.of(handler(new InvWrapper(c), be, "Container"));
        if (be instanceof InventoryBlockEntity<?> tfc) return List.of(handler(tfc.getInventory(), be, "TFC inventory"));
        var machine = MetaMachine.getMachine(level, pos);
        if (machine instanceof CrateMachine crate) return List.of(handler(crate.inventory, be, "GT crate"));
        // Bulk storage is used only when it hands back a handler; a null handler lets the block
        // fall through to the terminal and capability checks.
        if (machine instanceof QuantumChestMachine q) { var h = q.getItemHandlerCap(null, true); if (h != null) return List.of(handler(h, be, "GT bulk storage")); }
        List<Access> result = new ArrayList<>();
        if (be instanceof ITerminalHost terminal) addTerminal(result, terminal);
        // Terminal parts count only on sides whose grid node exists and is active; a host that is
        // itself a terminal is added without that check.
        if (be instanceof IPartHost host) for (var side : Direction.values()) { var part = host.getPart(side); if (part instanceof ITerminalHost terminal && part.getGridNode() != null && part.getGridNode().isActive()) addTerminal(result, terminal); }
        // Any terminal found wins, so capabilities of a terminal-bearing block are never offered.
        if (!result.isEmpty()) return result;
        Set<IItemHandler> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // The unsided view is asked first, then each face; the identity set drops a handler object
        // returned for more than one side, so it appears once, labelled with the first side that
        // gave it.
        for (var side : new Direction[]{null, Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) { var h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side); if (h != null && seen.add(h)) result.add(handler(h, be, "ItemHandler" + (side == null ? "" : "/" + side))); }
        return result;
    }

    /**
     * Adds one view of the terminal's storage unless the list already holds one for that same
     * storage object. Keys and counts are copied now, so slot numbers stay fixed but peek shows
     * counts from this snapshot, not live ones.
     */
    private static void addTerminal(List<Access> result, ITerminalHost terminal) {
        var storage = terminal.getInventory(); if (storage == null || result.stream().anyMatch(a -> a.identity() == storage)) return;
        var items = new ArrayList<AEItemKey>(); var counts = new ArrayList<Long>();
        for (var entry : storage.getAvailableStacks()) if (entry.getKey() instanceof AEItemKey key) { items.add(key); counts.add(entry.getLongValue()); }
        result.add(new Access() {
            public Object identity() { return storage; } public String kind() { return "AE2 terminal"; } public int slots() { return items.size(); }
            // AE2 counts are long; a count above Integer.MAX_VALUE is shown as Integer.MAX_VALUE.
            public ItemStack peek(int slot) { return items.get(slot).toStack((int) Math.min(Integer.MAX_VALUE, counts.get(slot))); }
            // The take goes to the network storage by key rather than to the snapshot, so the
            // returned count is what the network gave or would give.
            public ItemStack take(int slot, int amount, boolean simulate) { long extracted = storage.extract(items.get(slot), amount, simulate ? Actionable.SIMULATE : Actionable.MODULATE, IActionSource.empty()); return items.get(slot).toStack((int) extracted); }
        });
    }

    /**
     * The block entity is kept only to handle TFC sealing and to mark the block changed after a
     * real take.
     */
    private static Access handler(IItemHandler inventory, BlockEntity be, String kind) {
        return new Access() {
            public Object identity() { return inventory; } public String kind() { return kind; } public int slots() { return inventory.getSlots(); } public ItemStack peek(int slot) { return inventory.getStackInSlot(slot); }
            public ItemStack take(int slot, int amount, boolean simulate) {
                // Taking from a sealed TFC vessel or barrel unseals it first.
                boolean sealedVessel = be.getBlockState().hasProperty(SealableDeviceBlock.SEALED) && be.getBlockState().getValue(SealableDeviceBlock.SEALED)
                        && (be instanceof LargeVesselBlockEntity || be instanceof BarrelBlockEntity);
                if (sealedVessel) {
                    // Simulating leaves the seal in place and predicts min(amount, stack count)
                    // from peek; asking 10 from a slot of 4 reports 4.
                    if (simulate) return peek(slot).copyWithCount(Math.min(amount, peek(slot).getCount()));
                    // A real take first clears SEALED and runs the device's unseal hook, then
                    // extracts like any other handler.
                    be.getLevel().setBlock(be.getBlockPos(), be.getBlockState().setValue(SealableDeviceBlock.SEALED, false), 3);
                    if (be instanceof LargeVesselBlockEntity v) v.onUnseal();
                    if (be instanceof BarrelBlockEntity b) b.onUnseal();
                }
                ItemStack result = inventory.extractItem(slot, amount, simulate);
                // The block is marked changed only when a real take removed something.
                if (!simulate && !result.isEmpty()) be.setChanged(); return result;
            }
        };
    }

    /**
     * Returns the slot whose rule has the highest per-item value among those that fit within
     * weightLimit, or null if none fits; equal values keep the first found. It asks for as many
     * items as fit: weightLimit 10, space 3 and 5 items gives min(5, 10/3) = 3, weighing 9.
     */
    public static Choice choose(ServerLevel level, BlockPos pos, int weightLimit) {
        Choice best = null;
        for (Access access : at(level, pos)) for (int slot = 0; slot < access.slots(); slot++) {
            ItemStack stack = access.peek(slot); RaidConfig.Rule rule = LandRaids.config.rule(stack);
            // A stack is skipped when it has no rule, one item already exceeds the limit, or it is
            // not strictly more valuable than the current best.
            if (rule == null || rule.space > weightLimit || best != null && best.rule.value >= rule.value) continue;
            ItemStack preview = access.take(slot, Math.min(stack.getCount(), weightLimit / rule.space), true);
            // The simulated result is checked against the limit again, since a take can return
            // other than what was asked; an ingot pile simulation returns the whole top stack and
            // may be rejected here.
            if (!preview.isEmpty() && preview.getCount() * rule.space <= weightLimit) best = new Choice(access, slot, preview.copy(), rule);
        }
        return best;
    }

    /** Every stack a TFC ingot pile stores, read from its saved "stacks" list. */
    static List<ItemStack> pileStacks(ServerLevel level, BlockEntity pile) {
        List<ItemStack> stacks = new ArrayList<>();
        for (var tag : pile.saveWithoutMetadata(level.registryAccess()).getList("stacks", Tag.TAG_COMPOUND)) stacks.add(ItemStack.parseOptional(level.registryAccess(), (CompoundTag) tag));
        return stacks;
    }

    /**
     * Visits only block entities within radius of center on x and z, at any height. Each is
     * counted as unknown or recorded as a container, and the whole sweep stops once the recorded
     * count reaches maxScannedContainers.
     */
    public static Scan scan(ServerLevel level, BlockPos center, int radius) {
        List<BlockPos> containers = new ArrayList<>(); long value = 0; Map<String, Integer> kinds = new TreeMap<>(); int unknown = 0; Set<Object> terminals = Collections.newSetFromMap(new IdentityHashMap<>());
        // Shifting block coordinates right by 4 gives chunk coordinates; x from -20 to 12 covers
        // chunks -2 through 0.
        range: for (int cx = (center.getX() - radius) >> 4; cx <= (center.getX() + radius) >> 4; cx++) for (int cz = (center.getZ() - radius) >> 4; cz <= (center.getZ() + radius) >> 4; cz++) {
            // getChunkNow gives null for a chunk that is not loaded, so the scan never loads
            // chunks.
            LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
            if (chunk == null) continue;
            for (var entry : chunk.getBlockEntities().entrySet()) {
                BlockPos pos = entry.getKey(); if (Math.abs(pos.getX() - center.getX()) > radius || Math.abs(pos.getZ() - center.getZ()) > radius) continue;
                // Every pile in a column is its own block entity, so each is valued here from all
                // its stored stacks; lower piles then count as unknown, because at() gives them no
                // view.
                boolean ingots = entry.getValue() instanceof IngotPileBlockEntity && !LandRaids.config.excludedBlocks.contains(BuiltInRegistries.BLOCK.getKey(entry.getValue().getBlockState().getBlock()).toString());
                // Each stack adds rule value (capped at 1,000,000,000) times count (capped at
                // 1,000,000), keeping the total at most 1,000,000,000; value 5 and 64 items add
                // 320.
                if (ingots) for (var s : pileStacks(level, entry.getValue())) { var rule = LandRaids.config.rule(s); if (rule != null) value = Math.min(1_000_000_000L, value + Math.min(1_000_000_000L, rule.value) * Math.min(1_000_000, s.getCount())); }
                var accesses = at(level, pos); if (accesses.isEmpty()) { unknown++; continue; } containers.add(pos.immutable());
                // A position adds 1 to each kind it counts, however many views of that kind it
                // has.
                Set<String> local = new HashSet<>();
                for (Access access : accesses) {
                    if (local.add(access.kind())) kinds.merge(access.kind(), 1, Integer::sum);
                    // Piles were valued above, and AE2 storage already seen through another
                    // terminal is not valued again; both still count toward kinds.
                    if (ingots || access.kind().equals("AE2 terminal") && !terminals.add(access.identity())) continue;
                    long add = 0;
                    for (int slot = 0; slot < access.slots(); slot++) { ItemStack stack = access.peek(slot); var rule = LandRaids.config.rule(stack); if (rule != null) add = Math.min(1_000_000_000L, add + Math.min(1_000_000_000L, rule.value) * Math.min(1_000_000, stack.getCount())); }
                    value = Math.min(1_000_000_000L, value + add);
                    // Any view other than a terminal ends the loop, so later capability views of
                    // the block add neither value nor kinds.
                    if (!access.kind().equals("AE2 terminal")) break;
                }
                if (containers.size() >= LandRaids.config.maxScannedContainers) break range;
            }
        }
        return new Scan(containers, value, kinds, unknown);
    }
}
