/*
 * Places and manages a raider camp on the surface: it picks a spot, checks its footprint, builds
 * crates, a lit pot, a water barrel and sleeping bags, and moves loot into and out of the crates.
 * Sites come from random polar sampling around a base or from a ring search around an origin, and
 * when an origin is given a site is accepted only if RaidNavigation finds a route to it. While
 * loot is stored it carries a custom-data tag holding the raid id, so deposit marks stacks on the
 * way in and expire and recover find them by that tag. build fills raid.campChests, which deposit,
 * expire and recover then walk.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.common.machine.storage.CrateMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import net.dries007.tfc.common.blockentities.BarrelBlockEntity;
import net.dries007.tfc.common.blockentities.PotBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public final class RaidCamp {
    /**
     * Custom-data key that holds the raid UUID as a string on stacks stored in camp crates.
     */
    public static final String STOLEN = "GregnauticsRaidLoot";
    /**
     * Crate offsets (dx, dz) from the camp centre, used in order; build places only as many
     * entries as it needs, so the length of this array caps the cargo a camp can hold.
     */
    private static final int[][] CRATES = {{-2, -2}, {2, -2}, {-3, -1}, {3, -1}, {-3, 0}, {3, 0}};

    public static BlockPos surface(ServerLevel level, int x, int z) {
        // Y is the first free block above the highest motion-blocking block that is not leaves, so
        // the position stands on the ground rather than inside it.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    public static boolean open(ServerLevel level, BlockPos pos) {
        // A cell is open when it is loaded, has a sturdy top face below it, has two replaceable
        // blocks of standing room, holds no fluid and has no block entity.
        return level.hasChunkAt(pos)
                && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
                && level.getBlockState(pos).canBeReplaced()
                && level.getBlockState(pos.above()).canBeReplaced()
                && level.getFluidState(pos).isEmpty()
                && level.getBlockEntity(pos) == null;
    }

    public static boolean site(ServerLevel level, BlockPos center) {
        // The footprint is the centre, every crate slot and the barrel at (0, -3); each cell must
        // be loaded, open, within 4 blocks of the centre's height and resting on grass, dirt or
        // sand, either the plain block or a registry path under those prefixes.
        int[][] footprint = {{0, 0}, {-2, -2}, {2, -2}, {-3, -1}, {3, -1}, {-3, 0}, {3, 0}, {0, -3}};
        for (int[] offset : footprint) {
            if (!level.hasChunkAt(center.offset(offset[0], 0, offset[1]))) {
                return false;
            }
            BlockPos p = surface(level, center.getX() + offset[0], center.getZ() + offset[1]);
            if (Math.abs(p.getY() - center.getY()) > 4 || !open(level, p)) {
                return false;
            }
            String ground = BuiltInRegistries.BLOCK.getKey(level.getBlockState(p.below()).getBlock()).getPath();
            if (!ground.startsWith("grass/") && !ground.startsWith("dirt/") && !ground.startsWith("sand/")
                    && !ground.equals("grass_block") && !ground.equals("dirt") && !ground.equals("sand")) {
                return false;
            }
        }
        // At least one of the three bed spots two blocks south of the centre must fit both halves
        // of a sleeping bag facing south.
        for (int dx : new int[]{-2, 0, 2}) {
            BlockPos foot = surface(level, center.getX() + dx, center.getZ() + 2);
            if (open(level, foot) && open(level, foot.south())) {
                return true;
            }
        }
        return false;
    }

    public static BlockPos find(ServerLevel level, BlockPos base, BlockPos origin) {
        int farRouteChecks = 0;
        int fallbackRouteChecks = 0;
        for (int i = 0; i < 768; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // The first 384 tries sample between campMinDistance and campMaxDistance; the rest
            // sample from campFallbackDistance to campMinDistance, or use exactly
            // campFallbackDistance when it is the larger.
            int minimum = i < 384 ? LandRaids.config.campMinDistance : LandRaids.config.campFallbackDistance;
            int maximum = i < 384 ? LandRaids.config.campMaxDistance : Math.max(minimum, LandRaids.config.campMinDistance);
            int distance = minimum + level.random.nextInt(maximum - minimum + 1);
            int x = base.getX() + (int) (Math.cos(angle) * distance);
            int z = base.getZ() + (int) (Math.sin(angle) * distance);
            if (!level.hasChunkAt(new BlockPos(x, base.getY(), z))) {
                continue;
            }
            BlockPos pos = surface(level, x, z);
            if (!site(level, pos)) {
                continue;
            }
            if (origin == null) {
                return pos;
            }
            // Each phase sends at most four valid sites to a route check; later valid sites are
            // skipped in the first phase, and the fifth in the fallback phase ends the search with
            // null.
            if (i < 384) {
                if (farRouteChecks++ >= 4) {
                    continue;
                }
            } else if (fallbackRouteChecks++ >= 4) {
                break;
            }
            // The route check runs from origin to the candidate with a budget of 4096 expansions.
            if (!RaidNavigation.route(level, origin, pos, 4096).isEmpty()) {
                return pos;
            }
        }
        return null;
    }

    static BlockPos findNearbyConnected(ServerLevel level, BlockPos origin) {
        int candidateBudget = 0;
        // Probes 16 evenly spaced directions on each ring from radius 16 to 64, inner rings first,
        // so a reachable site on an inner ring is returned before any on an outer one.
        for (int radius : new int[]{16, 24, 32, 48, 64}) {
            for (int i = 0; i < 16; i++) {
                double angle = i * Math.PI / 8;
                int x = origin.getX() + (int) (Math.cos(angle) * radius);
                int z = origin.getZ() + (int) (Math.sin(angle) * radius);
                if (!level.hasChunkAt(new BlockPos(x, origin.getY(), z))) {
                    continue;
                }
                BlockPos candidate = surface(level, x, z);
                if (!site(level, candidate)) {
                    continue;
                }
                // Only 12 valid sites get a route check; the thirteenth valid site returns null
                // even if outer rings have not been probed.
                if (++candidateBudget > 12) {
                    return null;
                }
                if (!RaidNavigation.route(level, origin, candidate, 4096).isEmpty()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static BlockState block(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        // An unknown id resolves to air in the block registry, which is treated as a missing
        // block.
        if (block == Blocks.AIR) {
            throw new IllegalStateException("Missing camp block " + id);
        }
        return block.defaultBlockState();
    }

    private static BlockPos place(ServerLevel level, BlockPos center, int dx, int dz, BlockState state) {
        BlockPos pos = surface(level, center.getX() + dx, center.getZ() + dz);
        if (!open(level, pos)) {
            throw new IllegalStateException("Camp footprint obstructed at " + pos);
        }
        // Flag 3 updates neighbouring blocks and sends the change to clients.
        level.setBlock(pos, state, 3);
        return pos;
    }

    public static boolean build(ServerLevel level, RaidData.Raid raid) {
        // Returns early once the camp is built, so repeated calls place no second camp.
        if (raid.built) {
            return true;
        }
        if (!site(level, raid.camp)) {
            raid.reason = "Reserved camp site obstructed; use /gnraid camp relocate <id>";
            return false;
        }
        BlockState wood = block("gtceu:wood_crate");
        BlockState pot = block("tfc:pot");
        BlockState barrel = block("tfc:wood/barrel/oak");
        BlockState bed = block("comforts:sleeping_bag_brown");
        // Crates needed is members times capacity divided by 27 and rounded up, with at least 2;
        // for example 3 members with capacity 20 need (60 + 26) / 27 = 3 crates, and more than six
        // throws.
        int needed = Math.max(2, (raid.members.size() * raid.capacity + 26) / 27);
        if (needed > CRATES.length) {
            throw new IllegalStateException("Camp cannot hold configured cargo capacity");
        }
        for (int i = 0; i < needed; i++) {
            raid.campChests.add(place(level, raid.camp, CRATES[i][0], CRATES[i][1], wood));
        }
        BlockPos fireplace = place(level, raid.camp, 0, 0, pot);
        if (level.getBlockEntity(fireplace) instanceof PotBlockEntity fire) {
            // Puts four oak logs into slot 3 of the pot's inventory, lights it and marks the block
            // entity changed so the state is saved.
            fire.getInventory().setStackInSlot(3,
                    new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tfc:wood/log/oak")), 4));
            fire.light(level.getBlockState(fireplace));
            fire.setChanged();
        }

        BlockPos water = place(level, raid.camp, 0, -3, barrel);
        if (level.getBlockEntity(water) instanceof BarrelBlockEntity barrelEntity) {
            // Offers 10,000 mB of water to the barrel, which keeps only what fits.
            barrelEntity.getInventory().fill(new FluidStack(Fluids.WATER, 10_000), IFluidHandler.FluidAction.EXECUTE);
            barrelEntity.setChanged();
        }
        for (int dx : new int[]{-2, 0, 2}) {
            BlockPos foot = surface(level, raid.camp.getX() + dx, raid.camp.getZ() + 2);
            BlockPos head = foot.south();
            // Every bed spot is checked again because site needs only one to fit; spots that fail
            // are skipped, so a camp gets one to three sleeping bags.
            if (open(level, foot) && open(level, head)) {
                level.setBlock(foot, bed.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                        .setValue(BlockStateProperties.BED_PART, BedPart.FOOT), 3);
                level.setBlock(head, bed.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
                        .setValue(BlockStateProperties.BED_PART, BedPart.HEAD), 3);
            }
        }
        raid.built = true;
        // The camp lasts campDays times 24,000 ticks, and the current calendar reading is stored
        // with that value.
        raid.remaining = LandRaids.config.campDays * 24_000L;
        raid.lastCalendar = LandRaids.calendar(level);
        return true;
    }

    static IItemHandler crate(ServerLevel level, BlockPos pos) {
        // Returns null for a position that is not loaded or that holds no crate machine.
        if (!level.hasChunkAt(pos)) {
            return null;
        }
        return MetaMachine.getMachine(level, pos) instanceof CrateMachine crate ? crate.inventory : null;
    }

    public static boolean belongs(ItemStack stack, UUID id) {
        // A stack belongs only when its STOLEN entry equals the raid id string exactly.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(STOLEN).equals(id.toString());
    }

    public static ItemStack mark(ItemStack original, UUID id) {
        // Works on a copy, so the caller's stack keeps its own tags.
        ItemStack stack = original.copy();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(STOLEN, id.toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static ItemStack clean(ItemStack original) {
        ItemStack stack = original.copy();
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.remove(STOLEN);
        // Drops the custom-data component when STOLEN was its only entry, so a cleaned stack
        // matches unmarked stacks of the same item again.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    public static void deposit(ServerLevel level, RaidData.Raid raid, RaidData.Member member) {
        ListIterator<ItemStack> iterator = member.cargo.listIterator();
        while (iterator.hasNext()) {
            ItemStack original = iterator.next();
            // Each cargo stack is marked, then offered to every crate in turn, and whatever is
            // left over carries on to the next crate.
            ItemStack remainder = mark(original, raid.id);
            for (BlockPos pos : raid.campChests) {
                IItemHandler handler = crate(level, pos);
                if (handler != null) {
                    remainder = ItemHandlerHelper.insertItemStacked(handler, remainder, false);
                }
            }
            if (remainder.isEmpty()) {
                iterator.remove();
            } else {
                // Anything that did not fit stays in cargo without the mark so it can be deposited
                // later; deposited becomes true only when no cargo remains.
                iterator.set(clean(remainder));
            }
        }
        member.deposited = member.cargo.isEmpty();
    }

    public static boolean expire(ServerLevel level, RaidData.Raid raid) {
        // Any crate in an unloaded chunk makes this return false before anything is removed.
        for (BlockPos pos : raid.campChests) {
            if (!level.hasChunkAt(pos)) {
                return false;
            }
        }
        for (BlockPos pos : raid.campChests) {
            IItemHandler handler = crate(level, pos);
            if (handler == null) {
                continue;
            }
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                if (belongs(handler.getStackInSlot(slot), raid.id)) {
                    // Marked stacks are extracted and dropped, while unmarked items in the same
                    // crates stay put.
                    handler.extractItem(slot, Integer.MAX_VALUE, false);
                }
            }
        }
        return true;
    }

    /**
     * Unlike expire, this skips crates that are unloaded or missing and hands back the extracted
     * stacks with the raid mark removed.
     */
    public static List<ItemStack> recover(ServerLevel level, RaidData.Raid raid) {
        List<ItemStack> result = new ArrayList<>();
        for (BlockPos pos : raid.campChests) {
            IItemHandler handler = crate(level, pos);
            if (handler == null) {
                continue;
            }
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                if (belongs(handler.getStackInSlot(slot), raid.id)) {
                    result.add(clean(handler.extractItem(slot, Integer.MAX_VALUE, false)));
                }
            }
        }
        return result;
    }
}
