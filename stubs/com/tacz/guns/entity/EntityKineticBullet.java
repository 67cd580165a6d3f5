// Stand-in for the guns mod: com.tacz.guns.entity.EntityKineticBullet, members the mod calls only.
package com.tacz.guns.entity;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.init.ModDamageTypes;
import com.tacz.guns.particles.BulletHoleOption;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.util.EntityUtil;
import com.tacz.guns.util.TacHitResult;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2d;

/**
 * A gun bullet: each tick it moves by its motion, hurting the entities on the way (up to its
 * pierce) and stopping at the first block, then loses speed to friction and falls by gravity.
 */
public class EntityKineticBullet extends Projectile {
    /**
     * The entity type is registered straight into the built-in registry when this class loads,
     * whereas the mod registers its bullet entity type through a deferred register during mod
     * loading.
     */
    public static final EntityType<EntityKineticBullet> TYPE = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("tacz", "bullet"), new EntityType<EntityKineticBullet>(EntityKineticBullet::new, 0.0625F, 0.0625F, 4));

    private ResourceLocation ammoId = DefaultAssets.EMPTY_ATTACHMENT_ID;
    private ResourceLocation gunId = DefaultAssets.EMPTY_ATTACHMENT_ID;
    private ResourceLocation gunDisplayId = DefaultAssets.EMPTY_ATTACHMENT_ID;
    private float damage;
    private float speed;
    private int life = 200;
    private float gravity;
    private float friction;
    private int pierce = 1;
    private float distanceAmount;
    private float headShot = 1.0F;
    private float armorIgnore;
    private boolean explosion;
    private boolean igniteEntity;
    private boolean igniteBlock;

    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) {
        super(type, level);
    }

    /** A bullet of the given ammunition fired by the shooter from its eyes. */
    public EntityKineticBullet(Level level, LivingEntity shooter, ResourceLocation ammoId, ResourceLocation gunId,
            ResourceLocation gunDisplayId, BulletData data) {
        this(TYPE, level);
        setOwner(shooter);
        setPos(shooter.getEyePosition());
        this.ammoId = ammoId;
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
        damage = data.damage;
        life = Math.max(1, (int) (data.lifeSecond * 20));
        gravity = data.gravity;
        friction = data.friction;
        pierce = data.pierce;
        distanceAmount = data.effectiveRange;
        headShot = data.headShotMultiplier;
        armorIgnore = data.armorIgnore;
        explosion = data.explosionData != null && data.explosionData.isExplode();
        igniteEntity = data.ignite.isIgniteEntity();
        igniteBlock = data.ignite.isIgniteBlock();
    }

    public ResourceLocation getAmmoId() {
        return ammoId;
    }

    public ResourceLocation getGunId() {
        return gunId;
    }

    public ResourceLocation getGunDisplayId() {
        return gunDisplayId;
    }

    /** Launches towards pitch and yaw (degrees), each offset by the spread (x: yaw, y: pitch). */
    public void shoot(double pitch, double yaw, float speed, Vector2d spread) {
        this.speed = speed;
        float p = (float) Math.toRadians(pitch + spread.y);
        float y = (float) Math.toRadians(yaw + spread.x);
        setDeltaMovement(new Vec3(-Mth.sin(y) * Mth.cos(p), -Mth.sin(p), Mth.cos(y) * Mth.cos(p)).scale(speed));
        setXRot((float) pitch);
        setYRot((float) yaw);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 start = position(), motion = getDeltaMovement(), end = start.add(motion);
        if (!level().isClientSide()) {
            BlockHitResult block = clipBlocks(start, end);
            Vec3 stop = block == null ? end : block.getLocation();
            for (EntityResult hit : EntityUtil.findEntitiesOnPath(this, start, stop)) {
                onHitEntity(new TacHitResult(hit), start, stop);
                if (--pierce < 1 || isRemoved()) {
                    setPos(hit.getHitPos());
                    discard();
                    return;
                }
            }
            if (block != null) {
                setPos(stop);
                onHitBlock(block, start, end);
                return;
            }
        }
        setPos(end);
        setDeltaMovement(motion.scale(1.0F - friction).add(0, -gravity, 0));
        if (tickCount >= life) discard();
    }

    /** The first block whose collision shape the segment enters, walking the blocks it passes. */
    private BlockHitResult clipBlocks(Vec3 start, Vec3 end) {
        return BlockGetter.traverseBlocks(start, end, level(),
                (level, pos) -> level.getBlockState(pos).getCollisionShape(level, pos).clip(start, end, pos), level -> null);
    }

    /** Hurts the entity with the bullet's damage, times the head-shot multiplier for the head. */
    protected void onHitEntity(TacHitResult result, Vec3 startVec, Vec3 endVec) {
        Entity entity = result.getEntity();
        // Damage here is only the base value, or that value times the head-shot multiplier. The
        // armor ignore, explosion and ignite values copied in the constructor play no part in this
        // stub, whereas the mod's bullet applies them on hit.
        float amount = result.isHeadshot() ? damage * headShot : damage;
        entity.hurt(new DamageSource(ModDamageTypes.BULLET, this, getOwner()), amount);
    }

    /** A target block is knocked down; any other block gets a bullet hole for nearby players. */
    protected void onHitBlock(BlockHitResult result, Vec3 startVec, Vec3 endVec) {
        BlockPos pos = result.getBlockPos();
        if (level() instanceof ServerLevel level) {
            TargetBlockEntity target = level.getBlockEntity(pos) instanceof TargetBlockEntity lower ? lower
                    : level.getBlockEntity(pos.below()) instanceof TargetBlockEntity upper ? upper : null;
            if (target != null) {
                target.hit();
            } else {
                Vec3 p = result.getLocation();
                BulletHoleOption option = new BulletHoleOption(result.getDirection(), pos, ammoId.toString(),
                        gunId.toString(), gunDisplayId.toString());
                for (ServerPlayer player : level.players()) {
                    level.sendParticles(player, option, false, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                }
            }
        }
        discard();
    }

    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        Vec3 motion = getDeltaMovement();
        buffer.writeResourceLocation(ammoId).writeResourceLocation(gunId).writeResourceLocation(gunDisplayId);
        buffer.writeDouble(motion.x).writeDouble(motion.y).writeDouble(motion.z);
        buffer.writeFloat(gravity).writeFloat(friction).writeVarInt(life);
    }

    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        ammoId = buffer.readResourceLocation();
        gunId = buffer.readResourceLocation();
        gunDisplayId = buffer.readResourceLocation();
        setDeltaMovement(new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
        gravity = buffer.readFloat();
        friction = buffer.readFloat();
        life = buffer.readVarInt();
    }

    /** One entity on a bullet's path and where the path enters its box. */
    public static class EntityResult {
        private final Entity entity;
        private final Vec3 hitPos;
        private final boolean headshot;

        public EntityResult(Entity entity, Vec3 hitPos, boolean headshot) {
            this.entity = entity;
            this.hitPos = hitPos;
            this.headshot = headshot;
        }

        public Entity getEntity() {
            return entity;
        }

        public Vec3 getHitPos() {
            return hitPos;
        }

        public boolean isHeadshot() {
            return headshot;
        }
    }
}
