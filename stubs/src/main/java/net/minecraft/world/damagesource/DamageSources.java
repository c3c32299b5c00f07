// Stand-in for Minecraft's DamageSources: factory for the damage sources entities deal.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * A single shared instance; Minecraft keeps one DamageSources per level, built from the
     * damage-type registry.
     */
    public static final DamageSources INSTANCE = new DamageSources();

    public DamageSource generic() { return new DamageSource("generic"); }
    public DamageSource genericKill() { return new DamageSource("genericKill"); }
    public DamageSource fellOutOfWorld() { return new DamageSource("outOfWorld"); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); }
    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) { return new DamageSource("mob_projectile", projectile, owner); }
}
