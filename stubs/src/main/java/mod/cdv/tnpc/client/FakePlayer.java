// Stand-in for TaCZ NPCs' client FakePlayer: a client-only player model linked to an NPC, animated in its place.
package mod.cdv.tnpc.client;

import java.util.Map;
import java.util.WeakHashMap;
import mod.cdv.tnpc.entity.AutoGunOperator;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class FakePlayer extends Player {
    private static final Map<AutoGunOperator, FakePlayer> LINKED = new WeakHashMap<>();
    /** The NPC this fake player is drawn for. */
    public final AutoGunOperator link;

    public FakePlayer(AutoGunOperator link) {
        super(EntityType.PLAYER, link.level(), "npc-" + link.getUUID());
        this.link = link;
        setPos(link.getX(), link.getY(), link.getZ());
    }

    /** The fake player linked to this NPC, made on first use. */
    public static synchronized FakePlayer of(AutoGunOperator npc) { return LINKED.computeIfAbsent(npc, FakePlayer::new); }
}
