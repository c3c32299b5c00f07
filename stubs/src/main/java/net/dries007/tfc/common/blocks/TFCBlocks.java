// Stand-in for TFC's TFCBlocks: the TFC blocks the raid camp and bases use, plus Comforts' sleeping bag.
package net.dries007.tfc.common.blocks;

import net.dries007.tfc.common.blockentities.BarrelBlockEntity;
import net.dries007.tfc.common.blockentities.IngotPileBlockEntity;
import net.dries007.tfc.common.blockentities.InventoryBlockEntity;
import net.dries007.tfc.common.blockentities.LargeVesselBlockEntity;
import net.dries007.tfc.common.blockentities.PotBlockEntity;
import net.dries007.tfc.common.blocks.devices.DeviceBlock;
import net.dries007.tfc.common.blocks.devices.IngotPileBlock;
import net.dries007.tfc.common.blocks.devices.SealableDeviceBlock;
import net.dries007.tfc.util.calendar.Calendars;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class TFCBlocks {
    public static final Block POT = register("tfc:pot", new DeviceBlock(Shapes.box(0, 0, 0, 1, 0.5, 1), PotBlockEntity::new, BlockStateProperties.LIT));
    public static final Block OAK_BARREL = register("tfc:wood/barrel/oak", new SealableDeviceBlock(Shapes.block(), BarrelBlockEntity::new));
    public static final Block LARGE_VESSEL = register("tfc:ceramic/large_vessel", new SealableDeviceBlock(Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 1, 15 / 16.0), LargeVesselBlockEntity::new));
    public static final Block INGOT_PILE = register("tfc:ingot_pile", new IngotPileBlock());
    public static final Block OAK_LOG = register("tfc:wood/log/oak", new Block());
    /** Comforts' sleeping bag: a two-part bed lying flat on the ground. */
    public static final Block SLEEPING_BAG_BROWN = register("comforts:sleeping_bag_brown",
            new Block(Shapes.box(0, 0, 0, 1, 3 / 16.0, 1), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BED_PART));

    static {
        // TFC's inventories are also offered to other mods through the item handler capability.
        Capabilities.ItemHandler.BLOCK.registerProvider((level, pos, state, be, side) -> be instanceof InventoryBlockEntity<?> inv ? inv.getInventory() : null);
        // Right-clicking an ingot pile with an ingot in hand lays it on top.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            if (e.getEntity().level().getBlockEntity(e.getPos()) instanceof IngotPileBlockEntity pile && pile.addIngot(e.getEntity().getMainHandItem())) e.getEntity().getMainHandItem().shrink(1);
        });
        // The server calendar is set up together with TFC's content, so it counts from the first server tick.
        Calendars.SERVER.getCalendarTicks();
    }

    private static Block register(String id, Block block) {
        ResourceLocation key = ResourceLocation.parse(id);
        BuiltInRegistries.BLOCK.register(key, block);
        if (!BuiltInRegistries.ITEM.containsKey(key)) BuiltInRegistries.ITEM.register(key, new Item());
        return block;
    }

    private TFCBlocks() {}
}
