// Stand-in for Minecraft: net.minecraft.world.entity.LivingEntity, members the mod calls only.
package net.minecraft.world.entity;

import com.tacz.guns.api.entity.IGunOperator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public abstract class LivingEntity extends Entity implements IGunOperator {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    private Collection<ItemEntity> capturedDrops;
    private float health = getMaxHealth();
    private boolean fallFlying;
    private float swimAmount;
    private float swimAmountO;
    public boolean dead;
    public boolean swinging;
    public int swingTime;
    public int hurtTime;
    public int deathTime;
    public int lastHurtByPlayerTime;
    public float attackAnim;
    public float oAttackAnim;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected int fallFlyTicks;
    protected float animStep;
    protected float animStepO;
    protected int xpReward;
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ;
    private float lerpYRot, lerpXRot, lerpYHeadRot;
    private int lerpHeadSteps;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Fixed at 20 here; Minecraft reads the max health attribute.
     */
    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    @Override public boolean isPickable() { return !isRemoved(); }
    public boolean isFallFlying() { return fallFlying; }
    @Override public float getYHeadRot() { return yHeadRot; }
    public CombatTracker getCombatTracker() { return combatTracker; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * Applies the whole amount at once, without the armor, invulnerability ticks, knockback or
     * damage events that Minecraft applies.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isDeadOrDying() || isRemoved()) return false;
        if (source.getEntity() instanceof Player) lastHurtByPlayerTime = 100;
        combatTracker.recordDamage(source, amount);
        setHealth(health - amount);
        hurtTime = 10;
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Posts no living death event, unlike NeoForge on Minecraft.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
    }

    /**
     * Drops no loot-table items. It drops every worn item through dropEquipment, while Minecraft's
     * base living entity drops no equipment of its own.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        capturedDrops = new ArrayList<>();
        dropEquipment();
        dropExperience(source.getEntity());
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) drops.forEach(level::addFreshEntity);
    }

    protected void dropEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                setItemSlot(slot, ItemStack.EMPTY);
                spawnAtLocation(stack);
            }
        }
    }

    /**
     * Spawns even an empty stack with no pickup delay, while Minecraft returns null for an empty
     * stack.
     */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        ItemEntity drop = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        if (capturedDrops != null) capturedDrops.add(drop);
        else level().addFreshEntity(drop);
        return drop;
    }

    /**
     * Drops whenever the reward is positive; Minecraft also needs a recent player hit or an
     * always-dropping entity, and the mob-loot game rule.
     */
    protected void dropExperience(Entity attacker) {
        if (level() instanceof ServerLevel server && getExperienceReward(server, attacker) > 0) {
            ExperienceOrb.award(server, position(), getExperienceReward(server, attacker));
        }
    }

    protected int getExperienceReward(ServerLevel level, Entity attacker) { return xpReward; }

    @Override
    public void tick() {
        super.tick();
        aiStep();
        oAttackAnim = attackAnim;
        animStepO = animStep;
        animStep += (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 3.0F;
        updateSwimAmount();
        fallFlyTicks = isFallFlying() ? fallFlyTicks + 1 : 0;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        if (isDeadOrDying() && ++deathTime >= 20 && !level().isClientSide()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        updateSwingTime();
        if (lerpSteps > 0) {
            setPos(getX() + (lerpX - getX()) / lerpSteps, getY() + (lerpY - getY()) / lerpSteps,
                    getZ() + (lerpZ - getZ()) / lerpSteps);
            setYRot(getYRot() + (lerpYRot - getYRot()) / lerpSteps);
            setXRot(getXRot() + (lerpXRot - getXRot()) / lerpSteps);
            lerpSteps--;
        }
        if (lerpHeadSteps > 0) {
            yHeadRot += (lerpYHeadRot - yHeadRot) / lerpHeadSteps;
            lerpHeadSteps--;
        }
        travel(getDeltaMovement());
    }

    /**
     * Moves by the raw motion, with no gravity or friction as in Minecraft.
     */
    public void travel(Vec3 movement) { move(MoverType.SELF, movement); }

    protected void updateSwingTime() {
        // The swing length is fixed at 6 ticks; Minecraft shortens or lengthens it with haste and
        // mining fatigue.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        } else if (!swinging) {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    private void updateSwimAmount() {
        swimAmountO = swimAmount;
        // Follows being in water; Minecraft ramps toward the visual swimming pose instead.
        swimAmount = isInWater() ? Math.min(1.0F, swimAmount + 0.09F) : Math.max(0.0F, swimAmount - 0.09F);
    }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        lerpX = x; lerpY = y; lerpZ = z; lerpYRot = yRot; lerpXRot = xRot; lerpSteps = steps;
    }

    public void lerpHeadTo(float yHeadRot, int steps) {
        lerpYHeadRot = yHeadRot;
        lerpHeadSteps = steps;
    }
}
