package tacz.aos.compat.tacz;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.ExplosionModifier;
import com.tacz.guns.resource.modifier.custom.IgniteModifier;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.ExplosionData;
import com.tacz.guns.resource.pojo.data.gun.Ignite;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.compiler.LuaC;

import tacz.aos.config.GunPhysicsOverride;
import tacz.aos.config.ServerConfig;
import tacz.aos.humidity.HumidityField;
import tacz.aos.humidity.HumidityModel;
import tacz.aos.wind.WindField;
import tacz.aos.wind.WindVector;

/**
 * TACZ trajectory inputs for the HUD prediction.
 *
 * <p>A gun's script may replace its fire function. The preview is offered only
 * when that function is equivalent (including constants) to a single
 * {@code shootOnce} that consumes ammo exactly when TACZ says consumption is
 * needed. Anything else yields no preview.
 */
public record BallisticPreview(Vec3 start, Vec3 velocity, float gravity, float friction, int lifeTicks, WindVector crosswind) {
    /**
     * Convenience form with no crosswind.
     */
    public BallisticPreview(Vec3 start, Vec3 velocity, float gravity, float friction, int lifeTicks) {
        this(start, velocity, gravity, friction, lifeTicks, WindVector.ZERO);
    }

    /** Compiled reference for the standard fire function; null if compilation failed. */
    private static final Prototype DELEGATING_SHOOT = delegatingShoot();

    /**
     * Empty whenever the real shot could differ from this model, so a wrong arc is never shown.
     */
    public static Optional<BallisticPreview> read(Player player) {
        ItemStack stack = player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        // Exact class match: subclasses of ModernKineticGunItem get no preview.
        if(gun == null || gun.getClass() != ModernKineticGunItem.class
                || !(player instanceof IGunOperator operator)) return Optional.empty();
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        AttachmentCacheProperty cache = operator.getCacheProperty();
        if(index == null || cache == null || operator.getDataHolder() == null) return Optional.empty();
        LuaTable script = index.getScript();
        // A metatable could supply fields through __index that rawget cannot see, so any metatable
        // is rejected along with overridden modify_property or calcSpread.
        if(script != null && (script.getmetatable() != null
                || !script.rawget("modify_property").isnil()
                || !script.rawget("calcSpread").isnil()
                || !standardShoot(script.rawget("shoot")))) return Optional.empty();
        BulletData data = index.getBulletData();
        if(data == null) return Optional.empty();
        // Ammo that ignites yields no preview, as attachment ignition does below.
        if(data.getIgnite().isIgniteEntity() || data.getIgnite().isIgniteBlock()) return Optional.empty();

        // Attachment ignition or explosion would change the shot; abstain
        // instead of showing a plain bullet.
        Ignite ignite = cache.getCache(IgniteModifier.ID);
        ExplosionData explosion = cache.getCache(ExplosionModifier.ID);
        if((ignite != null && (ignite.isIgniteEntity() || ignite.isIgniteBlock())) ||
                (explosion != null && explosion.isExplode())) return Optional.empty();

        Float cachedSpeed = cache.getCache(GunProperties.AMMO_SPEED);
        if(cachedSpeed == null) return Optional.empty();
        // Ammo speed is per second; dividing by 20 gives per tick: 400 at modifier 1.0 becomes 20
        // blocks per tick. A negative result clamps to 0.
        float speed = (float) (cachedSpeed * AmmoConfig.GLOBAL_BULLET_SPEED_MODIFIER.get());
        speed = Mth.clamp(speed / 20.0f, 0.0f, Float.MAX_VALUE);
        float gravity = GunPhysics.GRAVITY_PER_TICK;
        float friction = Mth.clamp(data.getFriction(), 0.0f, Float.MAX_VALUE);
        // Per-gun overrides from the same map the fired bullet reads.
        GunPhysicsOverride profile = ServerConfig.gunOverrides().get(gun.getGunId(stack).toString());
        if(profile != null) {
            speed = profile.speedOr(speed);
            friction = profile.frictionOr(friction);
        }
        // Apply the humidity density factor to friction after any override.
        if(player.level() instanceof ServerLevel level) {
            friction = HumidityModel.friction(friction, HumidityField.current(level).densityRatio());
        }
        float seconds = data.getLifeSecond();
        // Any non-finite input means no preview rather than a broken path.
        if(!Float.isFinite(speed) || !Float.isFinite(gravity) || !Float.isFinite(friction) || !Float.isFinite(seconds)) {
            return Optional.empty();
        }
        // Lifetime seconds to ticks, truncated and at least 1: 2.5 s gives 50 ticks, 0.01 s gives
        // 1.
        int life = Mth.clamp((int) (seconds * 20.0f), 1, Integer.MAX_VALUE);

        // Muzzle at eye height, halfway between the previous and current tick
        // positions; direction from pitch and yaw.
        Vec3 start = new Vec3(player.xOld + (player.getX() - player.xOld) / 2.0,
                player.yOld + (player.getY() - player.yOld) / 2.0 + player.getEyeHeight(),
                player.zOld + (player.getZ() - player.zOld) / 2.0);
        Vec3 motion = player.getKnownMovement();
        float pitch = player.getXRot() * ((float) Math.PI / 180f);
        float yaw = player.getYRot() * ((float) Math.PI / 180f);
        // Unit direction: yaw 0 and pitch 0 give (0, 0, 1); pitch 90 degrees gives (0, -1, 0).
        Vec3 direction = new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
        // The shooter's motion is inherited; vertical motion only while airborne.
        Vec3 velocity = direction.normalize().scale(speed).add(motion.x, player.onGround() ? 0.0 : motion.y, motion.z);

        // Only the wind component across the horizontal aim affects the preview; off the server it
        // is zero.
        WindVector wind = player.level() instanceof ServerLevel level
                ? WindField.current(level).perpendicular(direction.x, direction.z) : WindVector.ZERO;
        return Optional.of(new BallisticPreview(start, velocity, gravity, friction, life, wind));
    }

    /** The standard fire function: one shot, consuming ammo exactly when TACZ requires it. */
    private static final String STANDARD_SHOOT_SOURCE =
            "return function(api) api:shootOnce(api:isShootingNeedConsumeAmmo()) end";

    /**
     * Structural equality of the installed {@code shoot} value with the compiled
     * {@link #STANDARD_SHOOT_SOURCE}: same arity and varargs, no nested
     * functions or upvalues, identical instructions and constants. A nil
     * value counts as standard.
     */
    public static boolean standardShoot(LuaValue function) {
        if(function.isnil()) return true;
        // Only Lua closures can be compared; Java functions are rejected, as is everything if the
        // reference failed to compile.
        if(!(function instanceof LuaClosure closure) || DELEGATING_SHOOT == null) return false;
        Prototype candidate = closure.p, reference = DELEGATING_SHOOT;
        // The candidate must have no nested functions or upvalues, so it cannot call out to other
        // script code.
        if(candidate.numparams != reference.numparams || candidate.is_vararg != reference.is_vararg
                || candidate.p.length != 0 || candidate.upvalues.length != 0
                || !Arrays.equals(candidate.code, reference.code)
                || candidate.k.length != reference.k.length) return false;
        // raweq compares constants such as the method-name strings without invoking metamethods.
        for(int i = 0; i < candidate.k.length; i++) {
            if(!candidate.k[i].raweq(reference.k[i])) return false;
        }
        return true;
    }

    private static Prototype delegatingShoot() {
        try {
            // The compiled chunk wraps the source; p[0] is the function literal the chunk returns.
            // The chunk name is never compared.
            return LuaC.instance.compile(new ByteArrayInputStream(STANDARD_SHOOT_SOURCE.getBytes(StandardCharsets.UTF_8)),
                    "tacz_aos_preview_contract").p[0];
        } catch(Exception exception) {
            // With no reference, standardShoot rejects every non-nil shoot, so those guns get no
            // preview.
            return null;
        }
    }
}
