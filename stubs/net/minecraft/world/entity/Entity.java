// Stand-in for Minecraft: net.minecraft.world.entity.Entity, members the mod calls only.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public int tickCount;
    private boolean onGround;
    private boolean inWater;
    private boolean addedToLevel;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        double w = type.getWidth() / 2.0;
        bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    /**
     * Adds the movement as is, with no collision and the mover type ignored; Minecraft clips the
     * movement against blocks and entities.
     */
    public void move(MoverType type, Vec3 movement) {
        setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
    }

    public AABB getBoundingBox() { return bb; }
    public float getEyeHeight() { return type.getHeight() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getY() + getEyeHeight(), getZ()); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public Vec3 getKnownMovement() { return deltaMovement; }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return 0.0F; }


    public Vec3 getViewVector(float partialTicks) {
        float pitch = partialTicks == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTicks;
        float yaw = partialTicks == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTicks;
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean onGround() { return onGround; }
    public boolean isInWater() { return inWater; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isAlwaysTicking() { return false; }
    /**
     * Always false here; Minecraft answers true for an invisible entity, subject to team
     * visibility and spectators.
     */
    public boolean isInvisibleTo(Player player) { return false; }
    public boolean broadcastToPlayer(ServerPlayer player) { return true; }

    /**
     * Always the type's name here; Minecraft returns the custom name when one is set.
     */
    public Component getName() { return Component.translatable(type.getDescriptionId()); }
    public Component getDisplayName() { return getName(); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public void tick() { baseTick(); }
    public void checkDespawn() { }
    /** Notes whether the entity stands in water (the fluid at its block position). */
    public void baseTick() { inWater = level.getFluidState(blockPosition()).is(FluidTags.WATER); }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }

    public boolean isAddedToLevel() { return addedToLevel; }
    public void onAddedToLevel() { addedToLevel = true; }
    public void onRemovedFromLevel() { addedToLevel = false; }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
