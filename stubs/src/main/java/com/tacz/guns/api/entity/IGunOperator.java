// Stand-in for TaCZ's IGunOperator: the gun actions of a living entity (draw, aim, shoot, reload, bolt).
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.LivingEntityShooter;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) { return LivingEntityShooter.of(entity); }

    ShooterDataHolder getDataHolder();
    void draw(Supplier<ItemStack> gun);
    void aim(boolean aiming);
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);
    void reload();
    void cancelReload();
    void bolt();
}
