/*
 * Exposes private fields and hit methods of the kinetic bullet, so other code can read or tune its
 * flight values and trigger its hit handling directly. remap is off, so field and method names are
 * used exactly as written.
 */
package tacz.aos.mixin;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = EntityKineticBullet.class, remap = false)
public interface KineticBulletAccessor {
    @Accessor("speed")
    void tacz_aos$setSpeed(float speed);

    @Accessor("life")
    int tacz_aos$getLife();

    @Accessor("life")
    void tacz_aos$setLife(int life);

    @Accessor("gravity")
    float tacz_aos$getGravity();

    @Accessor("gravity")
    void tacz_aos$setGravity(float gravity);

    @Accessor("friction")
    float tacz_aos$getFriction();

    @Accessor("friction")
    void tacz_aos$setFriction(float friction);

    @Accessor("pierce")
    int tacz_aos$getPierce();

    @Accessor("pierce")
    void tacz_aos$setPierce(int pierce);

    /**
     * Both hit invokers take the start and end points of the current step along with the hit
     * result, matching the bullet's own methods.
     */
    @Invoker("onHitEntity")
    void tacz_aos$hitEntity(TacHitResult hitResult, Vec3 startVec, Vec3 endVec);

    @Invoker("onHitBlock")
    void tacz_aos$hitBlock(BlockHitResult hitResult, Vec3 startVec, Vec3 endVec);

    /**
     * Reads the field distanceAmount, despite the method's name.
     */
    @Accessor("distanceAmount")
    float tacz_aos$getEffectiveRange();

    @Accessor("headShot")
    float tacz_aos$getHeadshot();

    @Accessor("armorIgnore")
    float tacz_aos$getArmorIgnore();

    /**
     * The explosion and ignition flags, like headshot and armor-ignore, are exposed here as
     * getters only.
     */
    @Accessor("explosion")
    boolean tacz_aos$isExplosive();

    @Accessor("igniteEntity")
    boolean tacz_aos$ignitesEntities();

    @Accessor("igniteBlock")
    boolean tacz_aos$ignitesBlocks();
}
