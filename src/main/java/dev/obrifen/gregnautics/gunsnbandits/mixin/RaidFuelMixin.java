/*
 * Keeps a raid ship's heat sources running while the raid is active. topOff raises the solid fuel
 * of each burner that exposes HotAirBurnerFuelStorage to at least 4000 ticks. supplyWater adds 10
 * units of water to each active boiler under a steam vent. Hooks on the raid manager's balloon
 * prefill, fuel top-off and fuel tick call these helpers. Both helpers find block entities through
 * the ship's embedded plot, and both do nothing once the raid is captured or departing.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlockEntity;

import dev.obrifen.aeroburnerfuel.HotAirBurnerFuelStorage;
import dev.eriksonn.aeronautics.content.blocks.hot_air.steam_vent.SteamVentBlockEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.thebluetaco.hostileskies.raid.RaidPhase;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
    targets = "dev.thebluetaco.hostileskies.raid.RaidManager",
    remap = false
)
public abstract class RaidFuelMixin {
    @Inject(
        method = "tryPreFillBalloon",
        at = @At("HEAD"),
        require = 1
    )
    private static void gunsNBandits$prefill(
        @Coerce Object raid,
        ServerSubLevel level,
        CallbackInfoReturnable<?> ci
    ) {
        // Runs at HEAD of tryPreFillBalloon, so burners are fuelled and boilers watered before the
        // original prefill logic; @Coerce lets the raid be taken as Object and cast to the
        // accessor interface.
        gunsNBandits$topOff(raid, level);
        gunsNBandits$supplyWater(raid, level);
    }

    @Inject(
        method = "applyFuelTopOff",
        at = @At(value = "HEAD"),
        require = 1
    )
    private static void gunsNBandits$restore(
        @Coerce Object raid,
        ServerSubLevel level,
        String context,
        CallbackInfo ci
    ) {
        // Topping off at HEAD means applyFuelTopOff then finds every matching burner already at
        // 4000 ticks or more.
        gunsNBandits$topOff(raid, level);
    }

    @Inject(method = "applyFuelTopOff", at = @At(value = "TAIL"), require = 1)
    private static void gunsNBandits$updateBoilerHeat(
        @Coerce Object raidObject,
        ServerSubLevel level,
        String context,
        CallbackInfo ci
    ) {
        RaidFuelAccessor raid = (RaidFuelAccessor) raidObject;
        // This tail hook also returns early for captured or departing raids, so inactive raids get
        // neither a block-state refresh nor water.
        if (!gunsNBandits$active(raid)) return;

        EmbeddedPlotLevelAccessor blocks = level.getPlot().getEmbeddedLevelAccessor();
        for (BlockPos pos : raid.gunsNBandits$getBlazeBurnerPositions()) {
            // After the original top-off, each blaze burner recomputes its block state; positions
            // whose block entity is missing or of another type are skipped by the instanceof test.
            if (blocks.getBlockEntity(pos) instanceof BlazeBurnerBlockEntity burner) burner.updateBlockState();
        }
        gunsNBandits$supplyWater(raidObject, level);
    }

    @Inject(
        method = "tickFuel",
        at = @At("HEAD"),
        require = 1
    )
    private static void gunsNBandits$periodic(
        @Coerce Object raid,
        ServerSubLevel level,
        int ticksAlive,
        CallbackInfo ci
    ) {
        // The remainder test tops off on ticks 0, 1200, 2400 and so on, which is once a minute at
        // 20 ticks per second; water is added on every call.
        if (ticksAlive % 1200 == 0) gunsNBandits$topOff(raid, level);
        gunsNBandits$supplyWater(raid, level);
    }

    @Unique
    private static boolean gunsNBandits$active(RaidFuelAccessor raid) {
        RaidPhase phase = raid.gunsNBandits$getPhase();
        // Only the captured phase and the two departing phases count as inactive; every other
        // phase counts as active.
        return phase != RaidPhase.CAPTURED
            && phase != RaidPhase.DEPARTING_BORED
            && phase != RaidPhase.DEPARTING_EMERGENCY;
    }

    @Unique
    private static void gunsNBandits$supplyWater(Object raidObject, ServerSubLevel level) {
        RaidFuelAccessor raid = (RaidFuelAccessor) raidObject;
        if (!gunsNBandits$active(raid)) return;

        EmbeddedPlotLevelAccessor blocks = level.getPlot().getEmbeddedLevelAccessor();
        // Several vents can sit on one multiblock tank, so visited holds controller positions and
        // each boiler is filled at most once per call. For example, two vents over the same tank
        // resolve to one controller, which gets 10 water, not 20.
        HashSet<BlockPos> visited = new HashSet<>();
        for (BlockPos pos : raid.gunsNBandits$getBurnerPositions()) {
            if (!(blocks.getBlockEntity(pos) instanceof SteamVentBlockEntity)) continue;
            // A vent counts only when a fluid tank lies directly below it; the tank's controller
            // owns the boiler for the whole multiblock.
            if (!(blocks.getBlockEntity(pos.below()) instanceof FluidTankBlockEntity tank)) continue;
            FluidTankBlockEntity controller = tank.getControllerBE();
            // The null check comes first so a tank without a controller is skipped; add returns
            // false for a controller already handled in this call.
            if (controller == null
                || !controller.boiler.isActive()
                || !visited.add(controller.getBlockPos())) continue;
            // EXECUTE performs the fill; the amount the handler accepts is not checked, so water
            // it refuses is simply not added.
            controller.boiler.createHandler().fill(
                new FluidStack(Fluids.WATER, 10), IFluidHandler.FluidAction.EXECUTE);
        }
    }

    @Unique
    private static void gunsNBandits$topOff(Object raidObject, ServerSubLevel level) {
        RaidFuelAccessor raid = (RaidFuelAccessor) raidObject;
        RaidPhase phase = raid.gunsNBandits$getPhase();
        // Applies the same inactive-phase test as gunsNBandits$active, written out here.
        if (phase == RaidPhase.CAPTURED
            || phase == RaidPhase.DEPARTING_BORED
            || phase == RaidPhase.DEPARTING_EMERGENCY) return;

        EmbeddedPlotLevelAccessor blocks = level.getPlot().getEmbeddedLevelAccessor();
        for (BlockPos pos : raid.gunsNBandits$getBurnerPositions()) {
            // Fuel is only raised to 4000, never lowered, and each burner that is raised is then
            // marked dirty.
            if (blocks.getBlockEntity(pos) instanceof HotAirBurnerFuelStorage fuel
                && fuel.aeroBurnerFuel$getSolidFuelTicks() < 4000) {
                fuel.aeroBurnerFuel$setSolidFuelTicks(4000);
                fuel.aeroBurnerFuel$markFuelDirty();
            }
        }
    }
}
