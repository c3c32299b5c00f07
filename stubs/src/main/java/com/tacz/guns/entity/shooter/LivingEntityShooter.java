// Stand-in for TaCZ's per-entity shooter logic (the game mixes it into LivingEntity): ammo, bolt, reload, bullets.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class LivingEntityShooter implements IGunOperator {
    /**
     * One reload time for every gun; TaCZ takes reload times from each gun's data.
     */
    public static final int RELOAD_TICKS = 20;
    public static final float BULLET_SPEED = 8.0F;
    private static final Map<LivingEntity, LivingEntityShooter> SHOOTERS = new WeakHashMap<>();
    private final LivingEntity shooter;
    private final ShooterDataHolder data = new ShooterDataHolder();

    private LivingEntityShooter(LivingEntity shooter) { this.shooter = shooter; }

    public static synchronized LivingEntityShooter of(LivingEntity entity) { return SHOOTERS.computeIfAbsent(entity, LivingEntityShooter::new); }

    @Override public ShooterDataHolder getDataHolder() { return data; }

    @Override public void draw(Supplier<ItemStack> gun) {
        data.currentGunItem = gun;
        data.isAiming = false;
        data.reloadFinishTime = -1;
    }

    @Override public void aim(boolean aiming) { data.isAiming = aiming; }

    /** The drawn gun stack when it is still the gun in the main hand, else null. */
    private ItemStack drawn() {
        ItemStack stack = data.currentGunItem == null ? null : data.currentGunItem.get();
        return stack != null && stack == shooter.getMainHandItem() && stack.getItem() instanceof IGun ? stack : null;
    }

    private long now() { return shooter.level().getGameTime(); }

    /** Finishes a reload whose time is up: reserve rounds fill the magazine. */
    private void tickReload(ItemStack stack, IGun gun, CommonGunIndex index) {
        if (data.reloadFinishTime < 0 || now() < data.reloadFinishTime) return;
        data.reloadFinishTime = -1;
        int moved = Math.min(index.getGunData().getAmmoAmount() - gun.getCurrentAmmoCount(stack), gun.getDummyAmmoAmount(stack));
        if (moved <= 0) return;
        gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) + moved);
        gun.setDummyAmmoAmount(stack, gun.getDummyAmmoAmount(stack) - moved);
    }

    /**
     * There is no fire-rate check, so a shot may follow on every call. TaCZ refuses shots inside
     * the gun's shoot interval with a cool-down result.
     */
    @Override public ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw) {
        if (data.currentGunItem == null) return ShootResult.NOT_DRAW;
        ItemStack stack = data.currentGunItem.get();
        if (stack == null || !(stack.getItem() instanceof IGun gun)) return ShootResult.NOT_GUN;
        if (stack != shooter.getMainHandItem()) return ShootResult.NOT_DRAW;
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        if (index == null) return ShootResult.ID_NOT_EXIST;
        // A due reload is completed only here, on a shot attempt. TaCZ advances the reload each
        // tick, so here the magazine stays unfilled until shoot is next called.
        tickReload(stack, gun, index);
        if (data.reloadFinishTime >= 0) return ShootResult.IS_RELOADING;
        if (gun.hasBulletInBarrel(stack)) gun.setBulletInBarrel(stack, false);
        else if (gun.getCurrentAmmoCount(stack) <= 0) return ShootResult.NO_AMMO;
        else if (index.getGunData().isBoltAction()) return ShootResult.NEED_BOLT;
        else gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) - 1);
        EntityKineticBullet bullet = new EntityKineticBullet(shooter.level(), shooter, gun.getGunId(stack), index.getGunData().getDamage());
        bullet.shootFromRotation(shooter, pitch.get(), yaw.get(), 0.0F, BULLET_SPEED, data.isAiming ? 0.0F : 1.0F);
        shooter.level().addFreshEntity(bullet);
        return ShootResult.SUCCESS;
    }

    @Override public void reload() {
        ItemStack stack = drawn();
        if (stack == null || data.reloadFinishTime >= 0) return;
        IGun gun = (IGun) stack.getItem();
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        if (index != null && gun.getCurrentAmmoCount(stack) < index.getGunData().getAmmoAmount() && gun.getDummyAmmoAmount(stack) > 0)
            data.reloadFinishTime = now() + RELOAD_TICKS;
    }

    @Override public void cancelReload() { data.reloadFinishTime = -1; }

    /** Works the bolt: a round goes from the magazine into the empty barrel. */
    @Override public void bolt() {
        ItemStack stack = drawn();
        if (stack == null) return;
        IGun gun = (IGun) stack.getItem();
        if (!gun.hasBulletInBarrel(stack) && gun.getCurrentAmmoCount(stack) > 0) {
            gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) - 1);
            gun.setBulletInBarrel(stack, true);
        }
    }
}
