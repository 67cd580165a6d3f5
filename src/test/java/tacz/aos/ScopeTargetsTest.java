/*
 * Tests the payloads sent to a player aiming through a scope, using the aimer, observe and aim
 * helpers from ScopeActivityTest. The first test places two-block target blocks and checks that
 * only those inside both the view cone and the region are sent, nearest the crosshair first, with
 * packed light, and that the list empties once aiming stops. The second checks that the range
 * reading equals the aim distance and carries the level's current wind and humidity, and that a
 * mob on the sight line shortens it. After each test a ServerStoppedEvent is posted on the event
 * bus.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.block.TargetBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.humidity.HumidityField;
import tacz.aos.network.RangePayload;
import tacz.aos.network.ScopeBlockTargetsPayload;
import tacz.aos.network.ScopeViewPayload;
import tacz.aos.wind.WindField;

class ScopeTargetsTest {

    @AfterEach
    void stop() {
        // Lets listeners of the stop event run before the next test builds a new server.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /**
     * Scans the sent payloads from the end, so the most recent one of the type is returned. It
     * fails the test if none was sent.
     */
    private static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> type) {
        List<CustomPacketPayload> sent = PacketDistributor.sent(player);
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    /**
     * A target block is two blocks tall: the default state below and the UPPER half directly
     * above.
     */
    private static void target(ServerLevel level, BlockPos pos) {
        BlockState lower = TargetBlock.TARGET.defaultBlockState();
        level.setBlock(pos, lower, Block.UPDATE_ALL);
        level.setBlock(pos.above(), lower.setValue(TargetBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Test
    void j24TargetBlocksInTheConeInsideTheRegionAreSentNearestTheCrosshairFirst() {
        MinecraftServer server = Fixture.server();
        ServerPlayer player = ScopeActivityTest.aimer(server);
        ServerLevel level = player.serverLevel();
        ScopeActivityTest.observe(server, player, ScopeActivityTest.TARGET);
        // A 1 degree view: padded, the cone is about 9 blocks wide at the targets.
        PacketDistributor.sendToServer(new ScopeViewPayload(level.dimension().location(), 4.25F, (float) Math.toRadians(1)));
        // The on-axis block is on the crosshair line at z 0. The off-axis one is 5 blocks to the
        // side, still inside the cone.
        BlockPos offAxis = new BlockPos(330, 64, 5), onAxis = new BlockPos(330, 64, 0);
        target(level, offAxis);
        target(level, onAxis);
        // 24 blocks off the line at 330 blocks out is well past a cone about 9 blocks wide.
        target(level, new BlockPos(330, 64, 24)); // outside the cone
        target(level, new BlockPos(200, 64, 0)); // on the crosshair, outside the region
        ScopeActivityTest.aim(server, player, ScopeActivityTest.TARGET, 8);

        List<ScopeBlockTargetsPayload.Target> sent = last(player, ScopeBlockTargetsPayload.class).targets();
        // Only the two blocks in the cone and region are sent, with the one on the crosshair
        // first.
        assertEquals(List.of(onAxis, offAxis), sent.stream().map(ScopeBlockTargetsPayload.Target::pos).toList());
        // Under open sky the board above does not darken the post: sky light 15 (bits 20 and up), no block light.
        assertEquals(15 << 20, sent.get(0).light());

        // Once aiming stops, the next tick sends an empty list so the client drops the blocks.
        IGunOperator.fromLivingEntity(player).getDataHolder().isAiming = false;
        Fixture.tick(server, 1);
        assertTrue(last(player, ScopeBlockTargetsPayload.class).targets().isEmpty());
    }

    @Test
    void j26RangeReadingGivesTheAimDistanceShortenedByANearerEntityWithWindAndHumidity() {
        MinecraftServer server = Fixture.server();
        ServerPlayer player = ScopeActivityTest.aimer(server);
        ServerLevel level = player.serverLevel();
        Vec3 aimed = player.getEyePosition().add(300, 0, 0);
        // The aim point is 300 blocks along +x from the eye, so the reading should be 300.
        ScopeActivityTest.aim(server, player, aimed, 8);
        RangePayload reading = last(player, RangePayload.class);
        assertEquals(300, reading.distance(), 1e-3);
        // Both weather readings must be switched on for the values below to be meaningful.
        assertTrue(reading.windEnabled() && reading.humidityEnabled());
        // Wind is sent as floats, so the check casts the level's double components the same way.
        assertEquals((float) WindField.current(level).x(), reading.windX());
        assertEquals((float) WindField.current(level).z(), reading.windZ());
        assertEquals(HumidityField.current(level).percent(), reading.humidity(), 0.05); // it drifts with the time of day

        // A mob on the sight line 200 blocks out (its chunk loaded) is hit first: its near face is 199.7 away.
        Mob mob = new Mob(new EntityType<Mob>(null, 0.6F, 1.95F, 8), level) { };
        // Chunk x 12 covers blocks 192..207, where the mob stands.
        level.getChunk(12, 0);
        mob.setPos(200.5, 64, 0.5);
        level.addFreshEntity(mob);
        // A new aim is needed so that a new reading is taken after the mob is added.
        ScopeActivityTest.aim(server, player, aimed, 8);
        assertEquals(199.7, last(player, RangePayload.class).distance(), 1e-3);
    }
}
