package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.tacz.guns.api.client.animation.ObjectAnimation;
import com.tacz.guns.api.client.animation.ObjectAnimationRunner;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import tacz.aos.network.ScopeTargetsPayload;

class AnimationTest {
    /** A mob whose limb animation step the test can read. */
    static final class Walker extends Mob {
        Walker(Level level) {
            super(new EntityType<>(null, 0.6F, 1.95F, 8), level);
        }

        float limbStep() {
            return animStep;
        }
    }

    @Test
    void j40ProneAimHoldsTheIdleAnimationStill() {
        LocalPlayer player = ClientScene.enter(true);
        var operator = (IClientPlayerGunOperator.State) IClientPlayerGunOperator.fromLocalPlayer(player);
        operator.aim = true;
        ObjectAnimationRunner idle = new ObjectAnimationRunner(new ObjectAnimation("idle"));
        idle.run();

        operator.crawl = true;
        idle.updateProgress(50_000_000L);
        assertEquals(0L, idle.getProgressNs());

        operator.crawl = false;
        idle.updateProgress(50_000_000L);
        assertEquals(50_000_000L, idle.getProgressNs());
    }

    @Test
    void j41RemoteTargetGetsAVisualOnlyStep() {
        Level level = ClientScene.enter(true).level();
        // 200 blocks out, in a chunk the client does not hold: the game does not tick it.
        Walker walker = new Walker(level);
        walker.setPos(0.5, 64, 200.5);
        walker.setDeltaMovement(new Vec3(0.3, 0, 0));
        walker.swinging = true;
        walker.hurtTime = 5;
        walker.lastHurtByPlayerTime = 50;
        level.addFreshEntity(walker);
        // The server's next pose is one block east, four ticks ahead.
        ClientScene.send(new ScopeTargetsPayload(level.dimension().location(), 4, List.of(
                new ScopeTargetsPayload.Target(walker.getId(), walker.getUUID(), 1.5, 64, 200.5, 0, 0, 0, 0, 0xF000F0, false))));

        ClientScene.tick(1);

        // A quarter of the way there, and no further: its own motion did not move it and is kept.
        assertEquals(new Vec3(0.75, 64, 200.5), walker.position());
        assertEquals(new Vec3(0.3, 0, 0), walker.getDeltaMovement());
        // The limbs stepped for the 0.25 blocks moved; the swing and the hurt flash advanced one step.
        assertEquals(0.75F, walker.limbStep(), 1e-6F);
        assertEquals(1, walker.swingTime);
        assertEquals(4, walker.hurtTime);
        // Not the living tick itself: its base tick would have counted this down.
        assertEquals(50, walker.lastHurtByPlayerTime);
        assertEquals(1, walker.tickCount);
    }
}
