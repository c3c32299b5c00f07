// Stand-in for Minecraft's Commands: the server's command dispatcher with the vanilla commands the stand-in server needs.
package net.minecraft.commands;

import static com.mojang.brigadier.arguments.DoubleArgumentType.doubleArg;
import static com.mojang.brigadier.arguments.DoubleArgumentType.getDouble;
import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;

import appeng.api.stacks.AEItemKey;
import appeng.api.storage.ITerminalHost;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        var d = dispatcher;
        d.register(op(literal("tick").then(literal("step").then(argument("n", integer(1)).executes(c -> {
            int n = getInteger(c, "n");
            say(c, "Stepping " + n + " tick(s)");
            // Minecraft's tick step only queues steps that run on later ticks while the game is
            // frozen; here all n server ticks run at once, before the command returns.
            for (int i = 0; i < n; i++) c.getSource().getServer().tickServer();
            return n;
        })))));
        var setblock = argument("block", word()).executes(c -> setBlock(c, false, false));
        d.register(op(literal("setblock").then(pos(z -> z.then(setblock.then(literal("replace").executes(c -> setBlock(c, false, false)))
                .then(literal("destroy").executes(c -> setBlock(c, false, true))).then(literal("keep").executes(c -> setBlock(c, true, false))))))));
        var item = argument("item", word()).executes(c -> replaceItem(c, 1)).then(argument("count", integer(1)).executes(c -> replaceItem(c, getInteger(c, "count"))));
        d.register(op(literal("item").then(literal("replace").then(literal("block").then(pos(z -> z.then(argument("slot", word())
                .then(literal("with").then(item)))))))));
        d.register(op(literal("give").then(argument("player", EntityArgument.player()).then(argument("item", word())
                .executes(c -> give(c, 1)).then(argument("count", integer(1)).executes(c -> give(c, getInteger(c, "count"))))))));
        // Only absolute coordinates are accepted here; Minecraft's tp also takes relative ~ and ^
        // coordinates and other forms of the command.
        d.register(op(literal("tp").then(argument("target", EntityArgument.entity()).then(argument("x", doubleArg()).then(argument("y", doubleArg())
                .then(argument("z", doubleArg()).executes(c -> teleport(c, false))
                        .then(argument("yaw", doubleArg()).then(argument("pitch", doubleArg()).executes(c -> teleport(c, true))))))))));
        // The player is required here, while Minecraft's gamemode falls back to the command's own
        // source when the target is left out.
        d.register(op(literal("gamemode").then(argument("mode", word()).then(argument("player", EntityArgument.player()).executes(c -> {
            GameType type = GameType.byName(getString(c, "mode"), null);
            if (type == null) throw new CommandSyntaxException("Unknown game mode '" + getString(c, "mode") + "'");
            ServerPlayer player = EntityArgument.getPlayer(c, "player");
            player.setGameMode(type);
            return say(c, "Set " + player.getScoreboardName() + "'s game mode to " + type.getName());
        })))));
        d.register(op(literal("advancement").then(literal("grant").then(argument("player", EntityArgument.player()).then(literal("only")
                .then(argument("id", word()).executes(Commands::grant)))))));
        d.register(op(literal("effect").then(literal("give").then(argument("player", EntityArgument.player()).then(argument("effect", word())
                .executes(c -> effect(c, 30, 0)).then(argument("seconds", integer(1)).executes(c -> effect(c, getInteger(c, "seconds"), 0))
                        .then(argument("amplifier", integer(0, 255)).executes(c -> effect(c, getInteger(c, "seconds"), getInteger(c, "amplifier"))))))))));
        // A target is required here; Minecraft's kill with no targets kills the source itself.
        d.register(op(literal("kill").then(argument("targets", EntityArgument.entities()).executes(c -> {
            var targets = EntityArgument.getEntities(c, "targets");
            for (Entity e : targets) e.kill();
            return say(c, targets.size() == 1 ? "Killed " + name(targets.getFirst()) : "Killed " + targets.size() + " entities");
        }))));
        // Minecraft's damage takes a damage type ahead of by and accepts any entity as the source;
        // here by follows the amount directly, and only players and living mobs can deal the
        // damage.
        d.register(op(literal("damage").then(argument("target", EntityArgument.entity()).then(argument("amount", doubleArg(0))
                .then(literal("by").then(argument("by", EntityArgument.entity()).executes(Commands::damage)))))));
        d.register(op(literal("execute").then(literal("as").then(argument("player", EntityArgument.player()).then(literal("run")
                .then(argument("command", greedyString()).executes(c -> {
                    ServerPlayer player = EntityArgument.getPlayer(c, "player");
                    String name = player.getScoreboardName();
                    // Minecraft's execute as changes only the executing entity and keeps the
                    // source's permission level; here the level becomes 4 or 0 by whether the
                    // target is an op, so a non-op target loses the commands gated by op().
                    int permission = c.getSource().getServer().getPlayerList().isOp(name) ? 4 : 0;
                    return dispatcher.execute(getString(c, "command"), c.getSource().withEntity(player, permission, name));
                })))))));
        d.register(op(literal("data").then(literal("get").then(literal("entity").then(argument("target", EntityArgument.entity()).executes(c -> {
            Entity entity = EntityArgument.getEntity(c, "target");
            return say(c, name(entity) + " has the following entity data: " + entity.saveWithoutId(new CompoundTag()));
        }))).then(literal("block").then(pos(z -> z.executes(c -> {
            var be = c.getSource().getLevel().getBlockEntity(blockPos(c));
            if (be == null) throw new CommandSyntaxException("The target block is not a block entity");
            var registries = c.getSource().getServer().registryAccess();
            CompoundTag data = be.saveWithoutMetadata(registries);
            // A container's items, as a chest saves them; an ME chest takes its items into its network, so it shows the network's.
            List<ItemStack> stacks = contents(c.getSource().getLevel(), blockPos(c));
            if (be instanceof ITerminalHost host && host.getInventory() != null) {
                stacks = new ArrayList<>();
                for (var entry : host.getInventory().getAvailableStacks()) if (entry.getKey() instanceof AEItemKey key) stacks.add(key.toStack((int) entry.getLongValue()));
            }
            ListTag list = new ListTag();
            for (int i = 0; stacks != null && i < stacks.size(); i++) if (!stacks.get(i).isEmpty()) {
                CompoundTag saved = (CompoundTag) stacks.get(i).save(registries);
                saved.putInt("Slot", i);
                list.add(saved);
            }
            if (stacks != null) data.put("Items", list);
            return say(c, blockPos(c).toShortString() + " has the following block data: " + data);
        })))))));
        d.register(op(literal("join").then(argument("name", word()).executes(c -> join(c, c.getSource().getPosition()))
                .then(argument("x", doubleArg()).then(argument("y", doubleArg()).then(argument("z", doubleArg())
                        .executes(c -> join(c, new Vec3(getDouble(c, "x"), getDouble(c, "y"), getDouble(c, "z"))))))))));
        d.register(op(literal("use").then(argument("player", EntityArgument.player()).then(pos(z -> z.executes(c -> {
            ServerPlayer player = EntityArgument.getPlayer(c, "player");
            BlockPos pos = blockPos(c);
            var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            boolean cancelled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit)).isCanceled();
            return say(c, player.getScoreboardName() + " used the block at " + pos.toShortString() + (cancelled ? " (cancelled)" : ""));
        }))))));
        d.register(op(literal("shoot").then(argument("player", EntityArgument.player()).then(argument("gun", word()).executes(Commands::shoot)))));
        d.register(op(literal("op").then(argument("name", word()).executes(c -> {
            c.getSource().getServer().getPlayerList().op(getString(c, "name"));
            return say(c, "Made " + getString(c, "name") + " a server operator");
        }))));
        d.register(op(literal("stop").executes(c -> {
            say(c, "Stopping the server");
            c.getSource().getServer().stop();
            return 1;
        })));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs one command line (a leading '/' is dropped); errors become failure feedback. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.strip();
        if (line.startsWith("/")) line = line.substring(1);
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> op(LiteralArgumentBuilder<CommandSourceStack> command) {
        // Every command here needs level 2, while Minecraft requires level 3 for op and level 4
        // for stop.
        return command.requires(s -> s.hasPermission(2));
    }

    /** x y z block coordinates; z is completed by the caller (its children and command). */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> pos(UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, Integer>> z) {
        return argument("x", integer()).then(argument("y", integer()).then(z.apply(argument("z", integer()))));
    }

    private static int say(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().sendSuccess(() -> Component.literal(text), true);
        return Command.SINGLE_SUCCESS;
    }

    private static BlockPos blockPos(CommandContext<CommandSourceStack> c) { return new BlockPos(getInteger(c, "x"), getInteger(c, "y"), getInteger(c, "z")); }

    private static String name(Entity entity) {
        return entity instanceof Player p ? p.getScoreboardName() : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " " + entity.getUUID();
    }

    private static ItemStack stack(String id, int count) throws CommandSyntaxException {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) throw new CommandSyntaxException("Unknown item '" + id + "'");
        return new ItemStack(BuiltInRegistries.ITEM.get(key), count);
    }

    /** What the block at pos holds: a container's slots, else those of its item handler (other mods' blocks); null when it holds none. */
    private static List<ItemStack> contents(ServerLevel level, BlockPos pos) {
        IItemHandler handler = level.getBlockEntity(pos) instanceof Container container ? new InvWrapper(container) : level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (handler == null) return null;
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < handler.getSlots(); i++) stacks.add(handler.getStackInSlot(i));
        return stacks;
    }

    /** block is an id with optional properties, e.g. tfc:wood/barrel/oak[sealed=true]; destroy drops the old block and its contents. */
    private static int setBlock(CommandContext<CommandSourceStack> c, boolean keep, boolean destroy) throws CommandSyntaxException {
        String text = getString(c, "block");
        int open = text.indexOf('[');
        ResourceLocation key = ResourceLocation.tryParse(open < 0 ? text : text.substring(0, open));
        if (key == null || !BuiltInRegistries.BLOCK.containsKey(key)) throw new CommandSyntaxException("Unknown block type '" + text + "'");
        ServerLevel level = c.getSource().getLevel();
        BlockPos pos = blockPos(c);
        BlockState state = BuiltInRegistries.BLOCK.get(key).defaultBlockState();
        if (open >= 0) for (String pair : text.substring(open + 1, text.length() - 1).split(",")) state = with(state, pair.split("="));
        List<ItemStack> drops = new ArrayList<>();
        if (destroy) {
            List<ItemStack> held = contents(level, pos);
            if (held != null) for (ItemStack stack : held) drops.add(stack.copy());
            drops.add(new ItemStack(level.getBlockState(pos).getBlock().asItem()));
        }
        if (keep && !level.getBlockState(pos).isAir() || !level.setBlock(pos, state, 3)) throw new CommandSyntaxException("Could not set the block");
        for (ItemStack stack : drops) if (!stack.isEmpty()) {
            ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, stack);
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
        return say(c, "Changed the block at " + pos.toShortString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(BlockState state, String[] pair) throws CommandSyntaxException {
        for (Property property : state.getBlock().getProperties()) if (pair.length == 2 && property.getName().equals(pair[0]))
            for (Object value : property.getPossibleValues()) if (String.valueOf(value).equals(pair[1])) return state.setValue(property, (Comparable) value);
        throw new CommandSyntaxException("Unknown block property '" + String.join("=", pair) + "'");
    }

    private static int replaceItem(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        BlockPos pos = blockPos(c);
        String slot = getString(c, "slot");
        // Blocks of other mods take items through their item handler, as hoppers and pipes put them in.
        IItemHandler handler = c.getSource().getLevel().getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        Container container = c.getSource().getLevel().getBlockEntity(pos) instanceof Container found ? found : null;
        if (container == null && handler == null)
            throw new CommandSyntaxException("Target position " + pos.toShortString() + " is not a container");
        int index;
        try {
            index = slot.startsWith("container.") ? Integer.parseInt(slot.substring(10)) : -1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= (container != null ? container.getContainerSize() : handler.getSlots())) throw new CommandSyntaxException("Unknown slot '" + slot + "'");
        ItemStack stack = stack(getString(c, "item"), count);
        if (container != null) container.setItem(index, stack);
        else {
            handler.extractItem(index, Integer.MAX_VALUE, false);
            if (!handler.insertItem(index, stack, false).isEmpty()) throw new CommandSyntaxException("Could not put " + getString(c, "item") + " into " + pos.toShortString());
        }
        return say(c, "Replaced a slot at " + pos.toShortString() + " with " + count + " " + getString(c, "item"));
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ItemStack stack = stack(getString(c, "item"), count);
        if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false);
        return say(c, "Gave " + count + " [" + getString(c, "item") + "] to " + player.getScoreboardName());
    }

    private static int teleport(CommandContext<CommandSourceStack> c, boolean rotate) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(c, "target");
        entity.teleportTo(getDouble(c, "x"), getDouble(c, "y"), getDouble(c, "z"));
        if (rotate) {
            entity.setYRot((float) getDouble(c, "yaw"));
            entity.setXRot((float) getDouble(c, "pitch"));
        }
        return say(c, "Teleported " + name(entity) + " to " + getDouble(c, "x") + ", " + getDouble(c, "y") + ", " + getDouble(c, "z"));
    }

    private static int grant(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ResourceLocation id = ResourceLocation.tryParse(getString(c, "id"));
        AdvancementHolder holder = id == null ? null : c.getSource().getServer().getAdvancements().get(id);
        if (holder == null) throw new CommandSyntaxException("No advancement was found by the name '" + getString(c, "id") + "'");
        boolean changed = false;
        for (String criterion : holder.value().criteria().keySet()) changed |= player.getAdvancements().award(holder, criterion);
        if (!changed) throw new CommandSyntaxException("Couldn't grant advancement " + id + " to " + player.getScoreboardName() + " as they already have it");
        return say(c, "Granted the advancement " + id + " to " + player.getScoreboardName());
    }

    /** The effect named like MobEffects' constants (minecraft:bad_omen is effect.minecraft.bad_omen). */
    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ResourceLocation id = ResourceLocation.tryParse(getString(c, "effect"));
        // Effects are found only among the MobEffects constants, so effects registered by mods are
        // unknown here, unlike Minecraft, which looks them up in the effect registry.
        for (var field : MobEffects.class.getFields()) try {
            if (id != null && field.get(null) instanceof MobEffect effect && effect.getDescriptionId().equals("effect." + id.getNamespace() + "." + id.getPath())) {
                if (!player.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier))) throw new CommandSyntaxException("Unable to apply this effect");
                return say(c, "Applied effect " + id + " to " + player.getScoreboardName());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new CommandSyntaxException("Unknown effect '" + getString(c, "effect") + "'");
    }

    private static int damage(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Entity target = EntityArgument.getEntity(c, "target");
        Entity by = EntityArgument.getEntity(c, "by");
        if (!(target instanceof LivingEntity living)) throw new CommandSyntaxException("Unable to damage " + name(target));
        var source = by instanceof Player player ? living.damageSources().playerAttack(player)
                : by instanceof LivingEntity mob ? living.damageSources().mobAttack(mob) : null;
        if (source == null) throw new CommandSyntaxException("Only living entities can deal damage here");
        float amount = (float) getDouble(c, "amount");
        if (!living.hurt(source, amount)) throw new CommandSyntaxException("The damage to " + name(target) + " was blocked");
        return say(c, "Applied " + amount + " damage to " + name(target));
    }

    /** The player fires one round of the gun along its look, as a game client's shot does; the loaded gun goes into its hand. */
    private static int shoot(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ResourceLocation id = ResourceLocation.tryParse(getString(c, "gun"));
        if (TimelessAPI.getCommonGunIndex(id).isEmpty()) throw new CommandSyntaxException("Unknown gun '" + getString(c, "gun") + "'");
        player.setItemSlot(EquipmentSlot.MAINHAND, GunItemBuilder.create().setId(id).setAmmoInBarrel(true).build(player.registryAccess()));
        IGunOperator gun = IGunOperator.fromLivingEntity(player);
        gun.draw(player::getMainHandItem);
        gun.aim(true);
        ShootResult result = gun.shoot(player::getXRot, player::getYRot);
        return say(c, player.getScoreboardName() + " fired " + id + ": " + result);
    }

    private static int join(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        MinecraftServer server = c.getSource().getServer();
        String name = getString(c, "name");
        if (server.getPlayerList().getPlayerByName(name) != null) throw new CommandSyntaxException(name + " is already connected");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        try {
            server.getPlayerList().load(player, server.getServerDirectory().resolve("world").resolve("playerdata"));
        } catch (java.io.IOException | IllegalArgumentException e) {
            throw new CommandSyntaxException("Cannot read the saved data of " + name + ": " + e.getMessage());
        }
        player.moveTo(at.x, at.y, at.z, 0F, 0F);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return say(c, name + " joined the game");
    }
}
