/*
 * Tests the scoped ballistics path for the guns mod's kinetic bullets. fire builds a bullet the
 * way the gun does and adds it to the level. For an eligible shooter, that join is observed and
 * cancelled and the flight is run by ScopedBallistics. aimAt loads the chunks along the sight line
 * and sends one aim sample as the shooter. The tests cover hits and blocks at 300 blocks, the
 * status counters, capacity, lifetime and timeout limits, trail payloads for the shooter, nearby
 * and far players, and near-miss sounds. restore clears the client player and config after each
 * test.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.particles.BulletHoleOption;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector2d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.ballistics.ScopedBallistics;
import tacz.aos.compat.tacz.TaczShotObservedEvent;
import tacz.aos.network.NearMissPayload;
import tacz.aos.network.ScopeAimPayload;
import tacz.aos.network.ShotTrailsPayload;
import tacz.aos.trails.TrailSegment;

class ShotTest {
    @AfterEach
    void restore() {
        PacketDistributor.setClientPlayer(null);
        Fixture.config("");
    }

    /** The shooter fires along its look with no spread, as the guns mod spawns a bullet. */
    static EntityKineticBullet fire(ServerPlayer shooter, BulletData data) {
        EntityKineticBullet bullet = new EntityKineticBullet(shooter.level(), shooter, Fixture.GUN, Fixture.GUN, Fixture.GUN, data);
        // Pitch and yaw come from the shooter, so the bullet follows its current look.
        bullet.shoot(shooter.getXRot(), shooter.getYRot(), 20, new Vector2d());
        // This join is the point where an eligible shooter's bullet is observed and its join
        // cancelled.
        shooter.level().addFreshEntity(bullet);
        return bullet;
    }

    /** Loads the chunks of the sight line and around the target and aims there steadily. */
    static void aimAt(MinecraftServer server, ServerPlayer shooter, Vec3 target) {
        ServerLevel level = shooter.serverLevel();
        // Loads chunk columns x -5..5 and z from -5 to five rows past the target. For a target at
        // z 300.5, (int) 300.5 >> 4 = 18, so z runs -5..23.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= ((int) target.z >> 4) + 5; z++) level.getChunk(x, z);
        Vec3 eye = shooter.getEyePosition();
        PacketDistributor.setClientPlayer(shooter);
        // One aim sample: the eye, the unit direction to the target, and the distance to it.
        PacketDistributor.sendToServer(new ScopeAimPayload(level.dimension().location(), eye, target.subtract(eye).normalize(), target.distanceTo(eye)));
        Fixture.tick(server, 6);
    }

    static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        return PacketDistributor.sent(player).stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void j8EligibleShotIsFlownBeyondVanillaRangeToEntityBlockAndRange() throws Exception {
        MinecraftServer server = Fixture.server();
        ServerLevel level = server.overworld();
        ServerPlayer shooter = Fixture.player(server, "shooter", 0.5, 64, 0.5);
        ServerPlayer target = Fixture.player(server, "target", 0.5, 64, 300.5);
        Fixture.eligible(shooter);
        // Aims at the target's eye, 300 blocks down +z.
        aimAt(server, shooter, target.getEyePosition());
        List<TaczShotObservedEvent> observed = new ArrayList<>();
        Consumer<TaczShotObservedEvent> listener = observed::add;
        // Registered before firing because the event is posted during addFreshEntity. It is
        // unregistered in finally so later tests do not collect events.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TaczShotObservedEvent.class, listener);
        try {
            EntityKineticBullet bullet = fire(shooter, new BulletData());
            // The event carries the very bullet that was fired.
            assertSame(bullet, observed.get(0).bullet());
            assertNull(level.getEntity(bullet.getUUID()), "the join is cancelled");
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        Fixture.tick(server, 20);
        // Health 15 after 20 ticks shows that the server-run flight reached and hurt a player 300
        // blocks away.
        assertEquals(15.0F, target.getHealth(), "hurt 300 blocks away");

        level.setBlock(new BlockPos(0, 65, 290), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        fire(shooter, new BulletData());
        Fixture.tick(server, 20);
        assertEquals(15.0F, target.getHealth());
        // The bullet hole particle at z 290 is sent to the target, which stands near the block.
        assertTrue(level.sentParticles().stream().anyMatch(p -> p.player() == target && p.options() instanceof BulletHoleOption && Math.abs(p.z() - 290) < 1e-3));

        // Yaw 90 faces -x, away from everything, so this shot flies until the range limit.
        shooter.setYRot(90);
        fire(shooter, new BulletData());
        Fixture.tick(server, 100);
        // The status command returns 1 and writes its report as system messages to the shooter.
        assertEquals(1, server.getCommands().getDispatcher().execute("tacz_aos status", shooter.createCommandSourceStack()));
        String status = String.join("\n", shooter.systemMessages().stream().map(m -> m.getString()).toList());
        // Three shots were accepted: one hit, one blocked and one range limited.
        assertTrue(status.contains("active 0, accepted 3, range limited 1"), status);
        assertTrue(status.contains("blocked 1, last end RANGE_LIMIT, last admission ACCEPTED"), status);
    }

    @Test
    void j8RulesNativeCapacityLifetimeTimeout() {
        // One active bullet at most, 10 flight ticks, and no lifetime extension, so the capacity,
        // lifetime and timeout limits can each be reached quickly.
        Fixture.config("[ballistics]\nmaxActiveBullets = 1\nmaxFlightTicks = 10\nextendLifetime = false\n");
        MinecraftServer server = Fixture.server();
        ServerLevel level = server.overworld();
        ServerPlayer shooter = Fixture.player(server, "shooter", 0.5, 64, 0.5);
        EntityKineticBullet plain = fire(shooter, new BulletData());
        // Without eligibility the join is not cancelled and the bullet stays in the level.
        assertSame(plain, level.getEntity(plain.getUUID()), "an ineligible shooter's bullet stays native");

        Fixture.eligible(shooter);
        BulletData shortLived = new BulletData();
        // 0.1 seconds is 2 ticks at 20 ticks per second, which is why lifetime ends it after
        // Fixture.tick(server, 2).
        shortLived.lifeSecond = 0.1F;
        // The first bullet fills the single slot. The second is refused for capacity and stays
        // native in the level.
        EntityKineticBullet taken = fire(shooter, shortLived), refused = fire(shooter, new BulletData());
        assertNull(level.getEntity(taken.getUUID()));
        assertSame(refused, level.getEntity(refused.getUUID()));
        assertEquals("CAPACITY", ScopedBallistics.INSTANCE.lastAdmission(level));
        Fixture.tick(server, 2);
        assertEquals("lifetime", ScopedBallistics.INSTANCE.status(level).lastTermination());

        // The slot is free again; with the lifetime not extended, this bullet runs into the
        // 10-tick flight limit within 12 ticks.
        fire(shooter, new BulletData());
        Fixture.tick(server, 12);
        assertEquals("timeout", ScopedBallistics.INSTANCE.status(level).lastTermination());
        // Both the lifetime and the timeout end are counted as lifetime-limited.
        assertEquals(2, ScopedBallistics.INSTANCE.status(level).lifetimeLimited());
    }

    @Test
    void j9TrailsGoWholeToShooterClippedToNearbyAndNoneToFar() {
        MinecraftServer server = Fixture.server();
        ServerPlayer shooter = Fixture.player(server, "shooter", 0.5, 64, 0.5);
        ServerPlayer near = Fixture.player(server, "near", 40.5, 64, 0.5);
        ServerPlayer far = Fixture.player(server, "far", 2000.5, 64, 0.5);
        Fixture.eligible(shooter);
        fire(shooter, new BulletData());
        Fixture.tick(server, 8);

        List<TrailSegment> whole = segments(shooter, false);
        // One segment per tick over the 8 ticks, each starting where the last ended, from the
        // muzzle at z 0.5 to past z 200.
        assertEquals(8, whole.size());
        assertEquals(0.5, whole.get(0).z0());
        for (int i = 1; i < whole.size(); i++) assertEquals(whole.get(i - 1).z1(), whole.get(i).z0());
        assertTrue(whole.get(7).z1() > 200);
        // "near" stands in chunk (2, 0) and tracks chunk rows z -10..10, that is z < 176.
        List<TrailSegment> clipped = segments(near, true);
        // The highest end is exactly 176, so a segment crossing the tracked edge is cut there
        // rather than dropped.
        assertEquals(176.0, clipped.stream().mapToDouble(TrailSegment::z1).max().orElseThrow(), 1e-9);
        assertEquals(0.5, clipped.get(0).z0());
        // A player 2000 blocks to the side gets no trail payload at all.
        assertTrue(sent(far, ShotTrailsPayload.class).isEmpty());
    }

    /**
     * Fails unless at least one payload was sent and each one carries the expected localOnly flag,
     * then joins all their segments in order.
     */
    private static List<TrailSegment> segments(ServerPlayer viewer, boolean localOnly) {
        List<ShotTrailsPayload> payloads = sent(viewer, ShotTrailsPayload.class);
        assertFalse(payloads.isEmpty());
        payloads.forEach(p -> assertEquals(localOnly, p.localOnly()));
        return payloads.stream().flatMap(p -> p.segments().stream()).toList();
    }

    @Test
    void j10FlightPassingWithinFiveBlocksSendsOneNearMiss() {
        MinecraftServer server = Fixture.server();
        ServerPlayer shooter = Fixture.player(server, "shooter", 0.5, 64, 0.5);
        // The observer is 2 blocks off the flight line at z 100.5; the other player is 9 blocks
        // off, beyond the 5-block limit.
        ServerPlayer observer = Fixture.player(server, "observer", 2.5, 64, 100.5);
        ServerPlayer away = Fixture.player(server, "away", 9.5, 64, 100.5);
        Fixture.eligible(shooter);
        fire(shooter, new BulletData());
        Fixture.tick(server, 10);

        List<NearMissPayload> misses = sent(observer, NearMissPayload.class);
        assertEquals(1, misses.size());
        NearMissPayload miss = misses.get(0);
        double distance = new Vec3(miss.x(), miss.y(), miss.z()).distanceTo(observer.getEyePosition());
        assertEquals(100.5, miss.z(), 0.1);
        // Volume falls linearly with distance, from 1 at the line to 0 at 5 blocks; a pass 2
        // blocks away would give 0.6.
        assertEquals(1 - distance / 5, miss.volume(), 1e-6);
        assertTrue(sent(away, NearMissPayload.class).isEmpty());
        // The shooter never gets a near miss for its own shot.
        assertTrue(sent(shooter, NearMissPayload.class).isEmpty());
    }
}
