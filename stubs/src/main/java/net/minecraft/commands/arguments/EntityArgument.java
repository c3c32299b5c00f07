// Stand-in for Minecraft's EntityArgument: a player name, a UUID or a selector (@s @p @a @e), resolved when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** What was typed, and whether one target / only players are allowed. */
    public record Selector(String text, boolean single, boolean playersOnly) {
        public List<Entity> find(CommandSourceStack source) throws CommandSyntaxException {
            List<Entity> found = new ArrayList<>();
            List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
            switch (text) {
                case "@s" -> { if (source.getEntity() != null) found.add(source.getEntity()); }
                case "@a" -> found.addAll(players);
                case "@p" -> players.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).ifPresent(found::add);
                case "@e" -> found.addAll(source.getLevel().getEntities((Entity) null, new AABB(-3.0E7, -4096, -3.0E7, 3.0E7, 4096, 3.0E7), e -> true));
                default -> {
                    UUID id = uuid(text);
                    // A plain name is looked up only among players, as in Minecraft; a
                    // 36-character UUID is searched only in the source's level, whereas Minecraft
                    // searches every level.
                    Entity entity = id != null ? source.getLevel().getEntity(id) : source.getServer().getPlayerList().getPlayerByName(text);
                    if (entity != null) found.add(entity);
                }
            }
            if (playersOnly && found.stream().anyMatch(e -> !(e instanceof ServerPlayer)))
                throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
            if (single && found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
            if (found.isEmpty()) throw new CommandSyntaxException(playersOnly ? "No player was found" : "No entity was found");
            return found;
        }
    }

    private final boolean single, playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument player() { return new EntityArgument(true, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource()).getFirst();
    }

    public static List<Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).find(context.getSource());
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return (ServerPlayer) getEntity(context, name);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        if (text.isEmpty()) throw new CommandSyntaxException("Expected entity");
        // @r, which Minecraft accepts, is rejected here as an unknown selector type.
        if (text.startsWith("@") && !List.of("@s", "@p", "@a", "@e").contains(text)) throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        if (single && (text.equals("@a") || text.equals("@e")))
            throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        if (playersOnly && text.equals("@e"))
            throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
        return new Selector(text, single, playersOnly);
    }

    private static UUID uuid(String text) {
        try {
            return text.length() == 36 ? UUID.fromString(text) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
