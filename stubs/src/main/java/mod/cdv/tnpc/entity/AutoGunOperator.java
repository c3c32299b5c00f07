// Stand-in for TaCZ NPCs' AutoGunOperator: a gun-carrying NPC made from a template, with a skin.
package mod.cdv.tnpc.entity;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.resource.index.CommonGunIndex;
import mod.cdv.tnpc.data.TemplateDataManager;
import mod.cdv.tnpc.entity.goal.FireAtNearestTargetGoal;
import mod.cdv.tnpc.init.ModEntities;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class AutoGunOperator extends PathfinderMob {
    public static final String DEFAULT_SKIN = "tacznpcs:entity/default.png";
    /** Squared reach within which the NPC strikes with its gun instead of shooting. */
    public static final double MELEE_REACH_SQR = 4.0;
    private String template;
    private boolean templateInitialized;
    private String skinTexture;
    private boolean skinSlim;

    public AutoGunOperator(EntityType<? extends AutoGunOperator> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new FireAtNearestTargetGoal(this, 1.0, 32.0F));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /** A new NPC with the named template applied (equipment and skin). */
    public static AutoGunOperator create(Level level, String templateName) {
        AutoGunOperator npc = ModEntities.NPC.create(level);
        npc.template = templateName;
        npc.applyTemplate();
        return npc;
    }

    public String getTemplateName() { return template; }
    public TemplateDataManager.Template getTemplate() { return template == null ? null : TemplateDataManager.TEMPLATES.get(template); }
    public String getSkinTexture() {
        TemplateDataManager.Template data = getTemplate();
        return skinTexture != null ? skinTexture : data != null && data.skin() != null ? data.skin() : DEFAULT_SKIN;
    }
    public boolean isSlimSkin() { return skinTexture != null && skinSlim; }

    private void applyTemplate() {
        templateInitialized = true;
        TemplateDataManager.Template data = getTemplate();
        if (data == null) return;
        CommonGunIndex index = data.gun() == null ? null : TimelessAPI.getCommonGunIndex(ResourceLocation.tryParse(data.gun())).orElse(null);
        if (index != null) {
            ItemStack gun = GunItemBuilder.create().setId(ResourceLocation.parse(data.gun())).setFireMode(index.getGunData().getFireModeSet().get(0))
                    .setAmmoCount(index.getGunData().getAmmoAmount()).build(registryAccess());
            ((IGun) gun.getItem()).setDummyAmmoAmount(gun, index.getGunData().getAmmoAmount() * data.magazines());
            setItemSlot(EquipmentSlot.MAINHAND, gun);
        }
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < Math.min(slots.length, data.armor().size()); i++) {
            ResourceLocation id = ResourceLocation.tryParse(data.armor().get(i));
            if (id != null && BuiltInRegistries.ITEM.get(id) != Items.AIR) setItemSlot(slots[i], new ItemStack(BuiltInRegistries.ITEM.get(id)));
        }
    }

    @Override
    public void tick() {
        if (!level().isClientSide() && template != null && !templateInitialized) applyTemplate();
        super.tick();
    }

    /** Whether shots spend the gun's ammo; otherwise the magazine never runs dry. Set by the template. */
    public boolean needCheckAmmo() {
        TemplateDataManager.Template data = getTemplate();
        return data != null && data.checkAmmo();
    }

    /** Whether the NPC strikes with its gun: true while its target is within reach. */
    public boolean hasMelee() {
        LivingEntity target = getTarget();
        return target != null && target.isAlive() && distanceToSqr(target) <= MELEE_REACH_SQR;
    }

    /** NPCs sharing a faction of their templates are allies. */
    @Override
    public boolean isAlliedTo(Entity other) {
        TemplateDataManager.Template mine = getTemplate();
        if (mine != null && other instanceof AutoGunOperator npc && npc.getTemplate() != null
                && npc.getTemplate().aligned().stream().anyMatch(mine.aligned()::contains)) return true;
        return super.isAlliedTo(other);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (template != null) tag.putString("template", template);
        tag.putBoolean("templateInitialized", templateInitialized);
        if (skinTexture != null) {
            CompoundTag skin = new CompoundTag();
            skin.putString("texture", skinTexture);
            skin.putBoolean("slim", skinSlim);
            tag.put("skin", skin);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        template = tag.contains("template") ? tag.getString("template") : null;
        templateInitialized = tag.getBoolean("templateInitialized");
        CompoundTag skin = tag.getCompound("skin");
        skinTexture = tag.contains("skin") && !skin.getString("texture").isEmpty() ? skin.getString("texture") : null;
        skinSlim = skin.getBoolean("slim");
    }
}
