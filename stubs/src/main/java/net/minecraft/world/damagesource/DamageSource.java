// Stand-in for Minecraft's DamageSource: a damage type with the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(String msgId) { this(msgId, null, null); }

    public String getMsgId() { return msgId; }
    /** The entity responsible (a projectile's shooter, the attacker). */
    public Entity getEntity() { return causingEntity; }
    /** The entity that touched the victim (the projectile itself, or the attacker). */
    public Entity getDirectEntity() { return directEntity; }
    public boolean isDirect() { return directEntity == causingEntity; }
    /** Kills even creative players. */
    public boolean bypassesInvulnerability() { return msgId.equals("genericKill") || msgId.equals("outOfWorld"); }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
