// Stand-in for the ragdoll mod's mob part block entity: one block of a mob ragdoll, naming the mob it stands for.
package dev.leo.sableplayerragdoll.mob.block.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MobRagdollPartBlockEntity extends BlockEntity {
    private UUID sourceEntityId;

    public MobRagdollPartBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public UUID sourceEntityId() { return sourceEntityId; }
    public void setSourceEntityId(UUID id) { sourceEntityId = id; setChanged(); }
}
