/*
 * Mod entry point that loads the config, starts land raids only when four other mods are present,
 * and hooks four game events. Raider mobs are recognised by the DATA key in their persistent
 * entity data. On joining a level they get their gun setup attached or restored, and captains are
 * checked every ten ticks for activation on sight. Restores requested through requestRestore are
 * queued and run after the next server tick, and the config and crew skins are reloaded at each
 * server start.
 */
package dev.obrifen.hsgcompat;

import dev.obrifen.gregnautics.gunsnbandits.landraid.LandRaids;
import dev.obrifen.gregnautics.gunsnbandits.tacz.TaczSupport;
import dev.obrifen.gregnautics.gunsnbandits.progression.ShipProgression;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IEntityExtension;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("hostile_skies_gregnautics_compat")
public final class CompatMod {
    /**
     * NeoForge saves persistent data with the entity, so the DATA marker survives chunk unloads
     * and restarts.
     */
    public static CompoundTag data(Entity entity) {
        return ((IEntityExtension) entity).getPersistentData();
    }

    public static final Logger LOG = LoggerFactory.getLogger("GregnauticsGunsNBanditsCore");
    public static CompatConfig config = new CompatConfig();
    public static final String DATA = "HSGCompatRaider";
    /**
     * A concurrent queue, so requestRestore can be called from any thread; afterTick drains it on
     * the server thread.
     */
    private static final Queue<Mob> RESTORES = new ConcurrentLinkedQueue<>();

    public static void requestRestore(Mob entity) {
        RESTORES.add(entity);
    }

    public CompatMod() {
        config = CompatConfig.load();
        if (ModList.get().isLoaded("tacznpcs")
                && ModList.get().isLoaded("tfc")
                && ModList.get().isLoaded("gtceu")
                && ModList.get().isLoaded("ae2")) {
            LandRaids.init();
        }
        new ShipProgression();
        NeoForge.EVENT_BUS.addListener(CompatMod::starting);
        NeoForge.EVENT_BUS.addListener(CompatMod::join);
        NeoForge.EVENT_BUS.addListener(CompatMod::afterTick);
        NeoForge.EVENT_BUS.addListener(CompatMod::afterEntityTick);
    }

    /**
     * Needs both the config switch and the tacz mod; a failed config load turns this off.
     */
    public static boolean taczActive() {
        return config.taczEnabled && ModList.get().isLoaded("tacz");
    }

    private static void starting(ServerStartingEvent event) {
        // Cleared so mobs queued under a previous server are not restored in the new one.
        RESTORES.clear();
        CrewSkins.reload(event.getServer().getServerDirectory());
        config = CompatConfig.load();
        LOG.info("TaCZ raider integration: {}", taczActive());
    }

    private static void afterTick(ServerTickEvent.Post event) {
        // Drains the whole queue each tick; mobs removed or killed since they were queued are
        // dropped.
        for (Mob mob; (mob = RESTORES.poll()) != null; ) {
            if (!mob.isRemoved() && mob.isAlive()) {
                TaczSupport.restore(mob);
            }
        }
    }

    private static void join(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide()
                && event.getEntity() instanceof Mob mob
                && data(mob).contains(DATA)
                && ModList.get().isLoaded("tacz")) {
            // Depends only on the tacz mod being loaded, not on taczEnabled.
            TaczSupport.attachOrRestore(mob);
        }
    }

    private static void afterEntityTick(EntityTickEvent.Post event) {
        // Runs at most once every ten ticks per mob, and the cheap tickCount test comes before the
        // tag and data lookups.
        if (!event.getEntity().level().isClientSide()
                && event.getEntity() instanceof Mob mob
                && mob.tickCount % 10 == 0
                && mob.getTags().contains("hostile_skies_captain")
                && data(mob).contains(DATA)
                && taczActive()) {
            TaczSupport.activateCaptainOnSight(mob);
        }
    }
}
