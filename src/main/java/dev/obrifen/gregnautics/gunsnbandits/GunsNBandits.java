package dev.obrifen.gregnautics.gunsnbandits;

import dev.obrifen.gregnautics.gunsnbandits.landraid.LandRaids;
import dev.obrifen.gregnautics.gunsnbandits.progression.ShipProgression;
import dev.obrifen.gregnautics.gunsnbandits.tacz.TaczSupport;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared mod identity, configuration and small cross-domain services. */
@Mod("gregnautics_guns_n_bandits")
public final class GunsNBandits {
    /** Returns the entity's persistent NBT data. */
    public static CompoundTag data(Entity entity) {
        return entity.getPersistentData();
    }

    public static final Logger LOG = LoggerFactory.getLogger("GregnauticsGunsNBanditsCore");
    public static GunsNBanditsConfig config = new GunsNBanditsConfig();
    /** Persistent-data key marking managed raiders. */
    public static final String DATA = "HSGCompatRaider";
    /**
     * Concurrent queue because mobs may be queued from outside the server thread; entries are
     * drained only at the end of a server tick.
     */
    private static final Queue<Mob> RESTORES = new ConcurrentLinkedQueue<>();

    /** Defers TaCZ restoration to the end of the current server tick. */
    public static void requestRestore(Mob mob) { RESTORES.add(mob); }

    /** Loads configuration and registers the mod's event handlers. */
    public GunsNBandits() {
        // The config is loaded here and again at server start, so an edited file takes effect on
        // restart.
        config = GunsNBanditsConfig.load();
        // NpcArmor.load keeps its previous policy when the file is invalid, so it never leaves the
        // config unset.
        NpcArmor.load();
        // Land raids need TaCZ NPCs, TFC, GTCEu and AE2 all present.
        if (ModList.get().isLoaded("tacznpcs") && ModList.get().isLoaded("tfc") && ModList.get().isLoaded("gtceu") && ModList.get().isLoaded("ae2")) LandRaids.init();
        // Constructed for its side effects; the instance itself is not kept.
        new ShipProgression();
        NeoForge.EVENT_BUS.addListener(GunsNBandits::starting);
        NeoForge.EVENT_BUS.addListener(GunsNBandits::join);
        NeoForge.EVENT_BUS.addListener(GunsNBandits::afterTick);
        NeoForge.EVENT_BUS.addListener(GunsNBandits::afterEntityTick);
    }

    /** Whether the optional weapon integration is both configured on and installed. */
    public static boolean taczActive() { return config.taczEnabled && ModList.get().isLoaded("tacz"); }

    /** Clears transient queues and reloads skins and configuration at server start. */
    private static void starting(ServerStartingEvent event) {
        // Mobs queued for a previous server must not be restored in the new one.
        RESTORES.clear();
        // Skins are rescanned before the config reload; the scan does not depend on config.
        CrewSkins.reload(event.getServer().getServerDirectory());
        config = GunsNBanditsConfig.load();
        LOG.info("TaCZ raider integration: {}", taczActive());
    }

    /** Restores the TaCZ state of queued raiders after each server tick. */
    private static void afterTick(ServerTickEvent.Post event) {
        // Drains everything queued, including mobs added during the drain; removed or dead mobs
        // are dropped without restoring.
        Mob mob;
        while ((mob = RESTORES.poll()) != null) if (!mob.isRemoved() && mob.isAlive()) TaczSupport.restore(mob);
    }

    /** Ensures freshly joined marked raiders retain their TaCZ loadout. */
    private static void join(EntityJoinLevelEvent event) {
        // Only server-side mobs carrying the raider marker are handled, and only when TaCZ is
        // installed; taczEnabled is not checked here.
        if (!event.getLevel().isClientSide() && event.getEntity() instanceof Mob mob
            && data(mob).contains(DATA) && ModList.get().isLoaded("tacz")) {
            TaczSupport.attachOrRestore(mob);
        }
    }

    /** Every ten ticks, lets marked captains react to targets in sight. */
    private static void afterEntityTick(EntityTickEvent.Post event) {
        // The modulo check cheaply cuts the work to one call per ten ticks per mob; tickCount 0
        // also qualifies.
        if (!event.getEntity().level().isClientSide()
            && event.getEntity() instanceof Mob mob
            && mob.tickCount % 10 == 0
            && mob.getTags().contains("hostile_skies_captain")
            && data(mob).contains(DATA) && taczActive()) TaczSupport.activateCaptainOnSight(mob);
    }
}
