// Stand-in for TaCZ NPCs' client animation hook: per client tick, moves an NPC's fake player and swings its limbs.
package mod.cdv.tnpc.client;

import mod.cdv.tnpc.entity.AutoGunOperator;

public final class FakePlayerPlayerAnimatorEvent {
    /** Follows the NPC and sets the walk animation from the horizontal distance moved since the last call. */
    public static void animateTick(AutoGunOperator npc) {
        FakePlayer player = FakePlayer.of(npc);
        double moved = Math.hypot(npc.getX() - player.getX(), npc.getZ() - player.getZ());
        player.setPos(npc.getX(), npc.getY(), npc.getZ());
        player.walkAnimation.update((float) Math.min(moved * 4.0, 1.0), 0.4F);
    }

    private FakePlayerPlayerAnimatorEvent() {}
}
