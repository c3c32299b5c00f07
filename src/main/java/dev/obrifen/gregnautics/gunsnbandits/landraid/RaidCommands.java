/*
 * Builds the operator-only /gnraid command tree, which lists, inspects, starts, steers and stops
 * land raids kept in RaidData. Most subcommands find their raid by a UUID prefix through get or
 * active, check the raid's phase, change the raid record, then call setDirty on RaidData so the
 * change is saved. Most handlers run inside safe, so a check fails by throwing, and safe turns the
 * exception into a failure message with a result of 0. Phase changes are alarm to FIGHT, retreat
 * to RETREAT, resume from RECOVERY to CAMP or RETREAT, and camp relocate to RETREAT.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import mod.cdv.tnpc.entity.AutoGunOperator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class RaidCommands {
    /**
     * Lets a handler body throw checked exceptions while still returning the Brigadier result
     * count, so safe can wrap it.
     */
    @FunctionalInterface
    private interface Action { int run() throws Exception; }

    /**
     * Any Exception from the action becomes a failure message, using the exception's toString when
     * it has no message, and the command returns 0 instead of propagating the error.
     */
    private static int safe(CommandSourceStack source, Action action) {
        try {
            return action.run();
        } catch (Exception e) {
            source.sendFailure(Component.literal(e.getMessage() == null ? e.toString() : e.getMessage()));
            return 0;
        }
    }
    /**
     * Passing false to sendSuccess keeps the reply from being broadcast to other operators. It
     * returns 1 so a handler can end with return say(...).
     */
    private static int say(CommandSourceStack s, String m) {
        s.sendSuccess(() -> Component.literal(m), false);
        return 1;
    }
    // Resolves the "id" argument as a UUID prefix that must match exactly one raid.
    private static RaidData.Raid get(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        Map<UUID, RaidData.Raid> raids = RaidData.get(ctx.getSource().getServer()).raids;
        // This is a prefix match on the canonical UUID string. For example, "3f" matches every
        // raid whose id starts with 3f, and a full UUID matches only itself.
        List<RaidData.Raid> matches = raids.values().stream().filter(r -> r.id.toString().startsWith(id)).toList();
        // No match and several matches are both rejected, so an ambiguous prefix never picks a
        // raid arbitrarily.
        if (matches.size() != 1) throw new IllegalArgumentException("Specify an unambiguous raid UUID/prefix from /gnraid status");
        return matches.getFirst();
    }
    /**
     * The argument is word(), so the id is a single token. word() accepts hyphens, so a full UUID
     * still parses.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> id() { return Commands.argument("id", StringArgumentType.word()); }
    /**
     * Same lookup as get, but a raid whose active() is false is refused. Commands that must not
     * touch finished raids use this one.
     */
    private static RaidData.Raid active(CommandContext<CommandSourceStack> ctx) {
        RaidData.Raid r = get(ctx); if (!r.active()) throw new IllegalStateException("Raid already ended"); return r;
    }

    public static void register(RegisterCommandsEvent event) {
        // Every subcommand inherits the permission level 2 requirement set on this root literal.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gnraid").requires(s -> s.hasPermission(2));
        // A bare /gnraid prints a usage summary.
        root.executes(c -> say(c.getSource(), "/gnraid start [player] [tier 0..5] | assess [player] | targets | progress | status | locate <id> | stop <id> return <player>"));
        root.then(Commands.literal("targets").executes(c -> safe(c.getSource(), () -> {
            // getPlayerOrException throws when the source is not a player, such as the console,
            // and safe reports that throw.
            ServerPlayer player = c.getSource().getPlayerOrException();
            BlockPos target = RaidTargets.find(player);
            return say(c.getSource(), target == null ? "No valuable storage cluster in loaded terrain"
                    : "Automatic target: " + target + " (beds/debug base ignored)");
        })));
        root.then(Commands.literal("progress").executes(c -> safe(c.getSource(), () -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            RaidTargets.find(player);
            int progress = RaidProgression.level(player);
            // The player's progress level is mapped to a tier, and the tier's count, health and
            // weapons are printed.
            RaidProgression.Tier t = RaidProgression.tier(progress);
            return say(c.getSource(), "Progress=" + progress + " " + t.id + " count=" + t.count + " health=" + t.health
                    + " weapons=" + Arrays.toString(t.weapons));
        })));
        root.then(Commands.literal("selftest").executes(c -> safe(c.getSource(), () -> say(c.getSource(), RaidSelfTest.run(c.getSource().getServer())))));
        root.then(Commands.literal("inspect").then(id().executes(c -> safe(c.getSource(), () -> {
            // lvl can be null when the raid's dimension cannot be resolved. In that case every
            // member is reported as unloaded.
            RaidData.Raid r = get(c); ServerLevel lvl = LandRaids.level(c.getSource().getServer(), r);
            say(c.getSource(), "Raid=" + r.id + " phase=" + r.phase + " retreatTicks=" + r.retreatTicks + " reason=" + r.reason);
            for (RaidData.Member m : r.members) {
                // Live AI and navigation state is only shown for a loaded entity that is an
                // AutoGunOperator. Anything else keeps the "unloaded" label.
                Entity e = lvl == null ? null : lvl.getEntity(m.id);
                String state = "unloaded";
                if (e instanceof AutoGunOperator op) state = "pos=" + op.blockPosition() + " noAI=" + op.isNoAi()
                        + " passenger=" + op.isPassenger() + " pathDone=" + op.getNavigation().isDone();
                // The first 8 characters of the member UUID are printed as a short identifier.
                say(c.getSource(), m.id.toString().substring(0,8) + " boss=" + m.boss + " dead=" + m.dead
                        + " cargo=" + m.used + "/" + r.capacity + " deposited=" + m.deposited + " " + state
                        + " target=" + m.target + " waypoint=" + m.routeWaypoint + " stalled=" + m.stuck
                        + " noProgress=" + m.routeProgress.withoutProgress + " dryRoute=" + m.landRoute.size()
                        + " routeStill=" + m.routeStillTicks + " failedRoutes=" + m.failedRouteAttempts);
            }
            return 1;
        }))));
        root.then(Commands.literal("reload").executes(c -> safe(c.getSource(), () -> {
            // The whole config object is replaced. Later reads of LandRaids.config, such as the
            // tier bound in start and baseRadius in assess, see the reloaded values.
            LandRaids.config = RaidConfig.load();
            return say(c.getSource(), "Land raid config reloaded; enabled=" + LandRaids.config.enabled);
        })));
        root.then(Commands.literal("base")
                .then(Commands.literal("set").then(Commands.argument("player", EntityArgument.player()).executes(c -> safe(c.getSource(), () -> {
                    ServerPlayer p = EntityArgument.getPlayer(c, "player"); RaidData data = RaidData.get(p.server);
                    // BlockPos.containing floors each coordinate of the command source's position.
                    // For example, (10.7, 64.0, -3.2) becomes (10, 64, -4).
                    data.bases.put(p.getUUID(), BlockPos.containing(c.getSource().getPosition()));
                    // The dimension id is stored next to the position in a second map. Both maps
                    // are keyed by the player's UUID, and set and clear keep them in step.
                    data.baseDimensions.put(p.getUUID(), c.getSource().getLevel().dimension().location().toString());
                    data.setDirty(); return say(c.getSource(), "Base saved for " + p.getScoreboardName() + " at " + data.bases.get(p.getUUID()));
                }))))
                .then(Commands.literal("clear").then(Commands.argument("player", EntityArgument.player()).executes(c -> safe(c.getSource(), () -> {
                    ServerPlayer p = EntityArgument.getPlayer(c, "player"); RaidData data = RaidData.get(p.server);
                    // Both entries are removed together, so no position is left without its
                    // dimension.
                    data.bases.remove(p.getUUID()); data.baseDimensions.remove(p.getUUID()); data.setDirty();
                    return say(c.getSource(), "Debug base cleared; storage clusters will be used");
                })))));
        // With no player argument, the caller is assessed.
        root.then(Commands.literal("assess")
                .executes(c -> safe(c.getSource(), () -> assess(c.getSource(), c.getSource().getPlayerOrException())))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> safe(c.getSource(), () -> assess(c.getSource(), EntityArgument.getPlayer(c, "player"))))));
        // -1 is passed when no tier is given, which leaves tier choice to LandRaids.start. An
        // explicit tier is parsed as 0..15 and then bounded again by start.
        root.then(Commands.literal("start")
                .executes(c -> safe(c.getSource(), () -> start(c.getSource(), c.getSource().getPlayerOrException(), -1)))
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> safe(c.getSource(), () -> start(c.getSource(), EntityArgument.getPlayer(c, "player"), -1)))
                        .then(Commands.argument("tier", IntegerArgumentType.integer(0, 15)).executes(c -> safe(c.getSource(), () -> start(c.getSource(), EntityArgument.getPlayer(c, "player"), IntegerArgumentType.getInteger(c, "tier")))))));
        // Unlike the other handlers, this listing is not wrapped in safe.
        root.then(Commands.literal("status").executes(c -> {
            var raids = RaidData.get(c.getSource().getServer()).raids;
            // remaining counts members not marked dead, against the total member count.
            for (var r : raids.values()) say(c.getSource(), r.id + " " + r.phase + " remaining=" + r.members.stream().filter(m -> !m.dead).count() + "/" + r.members.size() + " owner=" + r.owner + " " + r.reason);
            return say(c.getSource(), "Total raids: " + raids.size());
        }).then(id().executes(c -> safe(c.getSource(), () -> { RaidData.Raid r = get(c); say(c.getSource(), r.id + " " + r.phase + " camp=" + r.camp + " remaining calendar ticks=" + r.remaining + " " + r.reason); for (RaidData.Member m : r.members) say(c.getSource(), m.id + " boss=" + m.boss + " dead=" + m.dead + " deposited=" + m.deposited + " space=" + m.used + "/" + r.capacity + " cargo=" + m.cargo + " last=" + m.last + " target=" + m.target); return 1; }))));
        // Prints the camp position and the last recorded position of each living member.
        root.then(Commands.literal("locate").then(id().executes(c -> safe(c.getSource(), () -> { RaidData.Raid r = get(c); return say(c.getSource(), "Camp: " + r.dimension + " " + r.camp + "; carriers: " + r.members.stream().filter(m -> !m.dead).map(m -> m.last.toShortString()).toList()); }))));
        root.then(Commands.literal("alarm").then(id().executes(c -> safe(c.getSource(), () -> {
            RaidData.Raid raid = active(c);
            // Raising the alarm needs at least one living boss and a camp that is not yet built.
            // Otherwise the handler throws, and safe reports the failure.
            if (raid.built || raid.members.stream().noneMatch(m -> m.boss && !m.dead))
                throw new IllegalStateException("Base combat requires a living boss and no established camp");
            raid.phase = RaidData.Phase.FIGHT;
            // Clearing defeated lets the new fight start with no defeated entries.
            raid.defeated.clear();
            RaidData.get(c.getSource().getServer()).setDirty();
            return say(c.getSource(), "Alarm raised");
        }))));
        root.then(Commands.literal("retreat").then(id().executes(c -> safe(c.getSource(), () -> {
            RaidData.Raid raid = active(c);
            // A raid that is already camping cannot be sent back into RETREAT. Inactive raids were
            // already refused by active.
            if (raid.phase == RaidData.Phase.CAMP) throw new IllegalStateException("Raid already camping");
            raid.phase = RaidData.Phase.RETREAT;
            RaidData.get(c.getSource().getServer()).setDirty();
            return say(c.getSource(), "Retreat ordered");
        }))));
        root.then(Commands.literal("resume").then(id().executes(c -> safe(c.getSource(), () -> {
            // get is used here, not active, so the only gate is the RECOVERY phase check below.
            RaidData.Raid raid = get(c);
            if (raid.phase != RaidData.Phase.RECOVERY) throw new IllegalStateException("Raid is not paused");
            // A built camp resumes in CAMP. Otherwise the raid goes back to RETREAT, and the pause
            // reason is cleared.
            raid.phase = raid.built ? RaidData.Phase.CAMP : RaidData.Phase.RETREAT;
            raid.reason = "";
            RaidData.get(c.getSource().getServer()).setDirty();
            return say(c.getSource(), "Raid resumed");
        }))));
        root.then(Commands.literal("timer").then(id().then(Commands.argument("seconds", IntegerArgumentType.integer(0,604800))
                .executes(c -> safe(c.getSource(), () -> { RaidData.Raid raid = get(c);
                    if (raid.phase != RaidData.Phase.CAMP) throw new IllegalStateException("Camp is not established");
                    // Seconds are converted at 20 ticks per second. For example, 300 seconds
                    // becomes 6000 ticks, and the 604800 maximum becomes 12,096,000.
                    raid.remaining = IntegerArgumentType.getInteger(c, "seconds") * 20L;
                    RaidData.get(c.getSource().getServer()).setDirty(); return say(c.getSource(), "Timer set (calendar ticks); sleep/time acceleration affects it"); })))));
        root.then(Commands.literal("stop").executes(c -> safe(c.getSource(), () -> {
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    // Without an id, only active raids owned by the calling player are considered.
                    List<RaidData.Raid> raids = RaidData.get(player.server).raids.values().stream()
                            .filter(r -> r.active() && r.owner.equals(player.getUUID())).toList();
                    // Exactly one match is required. With none or several, the user is pointed to
                    // the id form.
                    if (raids.size() != 1) throw new IllegalStateException("Expected one active raid on you; use /gnraid status and /gnraid stop <id> return @s");
                    RaidData.Raid raid = raids.getFirst();
                    // A raid whose dimension cannot be resolved is refused before LandRaids.stop
                    // is called.
                    ServerLevel level = LandRaids.level(player.server, raid);
                    if (level == null) throw new IllegalStateException("Raid dimension unavailable");
                    LandRaids.stop(level, raid, player);
                    return say(c.getSource(), "Your raid stopped; remaining carried/camp loot returned");
                })).then(id().then(Commands.literal("return").then(Commands.argument("player", EntityArgument.player())
                .executes(c -> safe(c.getSource(), () -> { RaidData.Raid raid = get(c); ServerLevel level = LandRaids.level(c.getSource().getServer(), raid);
                    // The id form uses get, so it is not limited to active raids. Loot goes to the
                    // named player, not necessarily the raid owner.
                    if (level == null) throw new IllegalStateException("Raid dimension unavailable");
                    LandRaids.stop(level, raid, EntityArgument.getPlayer(c, "player")); return say(c.getSource(), "Raid stopped; remaining carried/camp loot returned"); }))))));
        root.then(Commands.literal("camp").then(Commands.literal("relocate").then(id().executes(c -> safe(c.getSource(), () -> {
            // Relocation is refused once the camp is built or any camp chest exists.
            RaidData.Raid r = active(c); if (r.built || !r.campChests.isEmpty()) throw new IllegalStateException("Camp already partially/fully built; use stop return");
            ServerLevel level = LandRaids.level(c.getSource().getServer(), r);
            // The search starts from the first living member whose entity is loaded, falling back
            // to the raid's base. RaidCamp.find may still return null.
            BlockPos site = RaidCamp.find(level, r.base, r.members.stream().filter(m -> !m.dead)
                    .map(m -> level.getEntity(m.id)).filter(Objects::nonNull).map(Entity::blockPosition).findFirst().orElse(r.base));
            if (site == null) throw new IllegalStateException("No safe loaded site");
            // The new site replaces camp, and the phase returns to RETREAT.
            r.camp = site; r.phase = RaidData.Phase.RETREAT; RaidData.get(c.getSource().getServer()).setDirty();
            return say(c.getSource(), "New camp site " + site);
        })))));
        // The tree is registered only once every branch has been attached to root.
        event.getDispatcher().register(root);
    }

    /**
     * Starts a raid for player p, with tier -1 when none was given.
     */
    private static int start(CommandSourceStack s, ServerPlayer p, int tier) {
        // Only the upper bound is checked against the configured tier list, so -1 passes. For
        // example, with 6 tiers configured, 6 through 15 are rejected.
        if (tier >= LandRaids.config.tiers.size()) throw new IllegalArgumentException("Tier out of range");
        RaidData.Raid r = LandRaids.start(p, true, tier);
        return say(s, "Started " + r.id + " tier=" + r.tier + " " + RaidProgression.tier(r.tier).id + " target=" + r.base + " camp=" + r.camp);
    }

    /**
     * Reports the automatic target and its storage wealth.
     */
    private static int assess(CommandSourceStack s, ServerPlayer p) {
        BlockPos base = RaidTargets.find(p);
        if (base == null) return say(s, "No valuable storage cluster nearby");
        // The storage scan covers a radius of config.baseRadius around the target in the player's
        // current level.
        RaidStorage.Scan scan = RaidStorage.scan(p.serverLevel(), base, LandRaids.config.baseRadius);
        // Wealth is printed beside minimumWealth so the two can be compared, along with the
        // container count and the player's progress level.
        return say(s, "Automatic target=" + base + " wealth=" + scan.value() + " threshold=" + LandRaids.config.minimumWealth
                + " containers=" + scan.positions().size() + " tier=" + RaidProgression.level(p));
    }
}
