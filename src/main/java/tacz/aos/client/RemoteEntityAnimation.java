/*
 * Runs one extra client-side tick on a living entity while marking it current, so hooks can ask
 * active whether an entity is in that forced tick and allowSwing lets only its first swing
 * through. Nested calls are ignored, and the entity's motion is restored afterwards even if the
 * tick throws.
 */
package tacz.aos.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class RemoteEntityAnimation {
    private static LivingEntity current;
    private static boolean swingAdvanced;

    private RemoteEntityAnimation() {}

    public static boolean active(Entity entity) {
        return current == entity;
    }

    public static boolean allowSwing(Entity entity) {
        if (!active(entity)) return true;
        if (swingAdvanced) return false;
        swingAdvanced = true;
        return true;
    }

    public static void advance(LivingEntity entity) {
        if (!entity.level().isClientSide() || current != null) return;
        Vec3 motion = entity.getDeltaMovement();
        current = entity;
        swingAdvanced = false;
        
        try {
            entity.tick();
        } finally {
            current = null;
            swingAdvanced = false;
            entity.setDeltaMovement(motion);
        }
    }
}
