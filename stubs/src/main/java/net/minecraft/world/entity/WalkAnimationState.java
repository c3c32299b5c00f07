// Stand-in for Minecraft's WalkAnimationState: limb swing speed and position of a walking entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    /** Eases the speed toward the target by the smoothing factor and advances the swing position. */
    public void update(float targetSpeed, float smoothing) {
        speedOld = speed;
        speed += (Math.min(targetSpeed, 1.0F) - speed) * smoothing;
        position += speed;
    }

    public float speed() { return speed; }
    public float position() { return position; }
}
