// Stand-in for Minecraft's MoveControl: walks a mob one tick toward a wanted position at its movement speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    /** Sets the horizontal motion toward the wanted point (speed modifier x movement speed blocks per tick) and faces it. */
    public void tick() {
        // This stub ignores wantedY and never jumps, unlike Minecraft, which jumps toward higher
        // targets.
        if (!hasWanted) return;
        hasWanted = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ(), distance = Math.sqrt(dx * dx + dz * dz);
        Vec3 motion = mob.getDeltaMovement();
        if (distance < 1.0E-4) { mob.setDeltaMovement(0, motion.y, 0); return; }
        double step = Math.min(distance, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setDeltaMovement(dx / distance * step, motion.y, dz / distance * step);
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }
}
