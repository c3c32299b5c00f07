// Stand-in for TaCZ NPCs' AutoGunOperatorRenderer: draws the NPC with its skin and each equipped item.
package mod.cdv.tnpc.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import mod.cdv.tnpc.entity.AutoGunOperator;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class AutoGunOperatorRenderer {
    public void render(AutoGunOperator npc, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        buffers.getBuffer(npc.isSlimSkin() ? "entity_slim" : "entity").draw(npc.getSkinTexture());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = npc.getItemBySlot(slot);
            if (!stack.isEmpty()) buffers.getBuffer("item").draw(slot.name().toLowerCase(java.util.Locale.ROOT) + "=" + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
        pose.popPose();
    }
}
