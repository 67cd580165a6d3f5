/*
 * Tests how the server tracks entities for a scoping player beyond vanilla view distance. scene
 * loads chunk columns x -2..2 and z -2..14 (blocks z -32..239), puts the eligible scoped player at
 * the origin and a target player at z 200.5. The tests read the target tracker's seenBy set and
 * the payloads and bundle packets sent to the scoped player. They cover pairing while aiming and
 * unpairing when aiming stops, repair requests limited to one per 20 ticks for authorised targets
 * only, and the occlusion mask sent for a section.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.tacz.guns.api.entity.IGunOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.network.ScopeEntityRepairPayload;
import tacz.aos.network.ScopeOcclusionPayload;
import tacz.aos.network.ScopeTargetsPayload;
import tacz.aos.occlusion.SectionMask;
import tacz.aos.scoping.ScopeSubscriptions;

class ScopeSubscriptionTest {
    /**
     * A collisionless bush block, used to check that the mask records a plant cell rather than a
     * solid bit.
     */
    private static final Block GRASS = new BushBlock(BlockBehaviour.Properties.of().noCollission());

    private MinecraftServer server;
    private ServerPlayer scoped;
    private ServerPlayer target;

    /** An eligible player looking along +z at a player 200 blocks away, past the 160-block view distance. */
    private void scene() {
        server = Fixture.server();
        // Chunk row z 12 holds the target at z 200.5, so it is loaded before the player is placed.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 14; z++) server.overworld().getChunk(x, z);
        scoped = Fixture.player(server, "Scoped", 0.5, 64, 0.5);
        target = Fixture.player(server, "Target", 0.5, 64, 200.5);
        Fixture.eligible(scoped);
    }

    @AfterEach
    void disconnect() {
        PacketDistributor.setClientPlayer(null);
    }

    private boolean paired(Entity entity) {
        // A target counts as paired when the scoped player's connection is in its tracker's seenBy
        // set.
        return ScopeSubscriptions.tracker(server.overworld(), entity.getId()).tacz_aos$seenBy().contains(scoped.connection);
    }

    private <T> List<T> sent(Class<T> type) {
        // Returns payloads of one type sent to the scoped player, in send order, so getLast is the
        // latest.
        return PacketDistributor.sent(scoped).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private long bundles() {
        // Counts bundle packets on the scoped connection; a repair that resends pairing data adds
        // exactly one.
        return scoped.connection.sentPackets().stream().filter(ClientboundBundlePacket.class::isInstance).count();
    }

    @Test
    void j18DistantTargetPairedWhileAuthorisedAndUnpairedWhenAimEnds() {
        scene();
        // One server tick is enough for the distant target to be paired.
        Fixture.tick(server, 1);
        assertTrue(paired(target));
        Fixture.tick(server, 10);
        assertTrue(paired(target), "kept paired across the tracker's own updates");
        var pose = sent(ScopeTargetsPayload.class).getLast().targets();
        assertEquals(1, pose.size());
        assertEquals(target.getId(), pose.get(0).id());
        // The reported z is the target's true position, 200 blocks past the scoped player.
        assertEquals(200.5, pose.get(0).z());
        assertTrue(pose.get(0).extra(), "beyond vanilla tracking");

        // Ending aiming removes authorisation, so on the next tick the target is unpaired and the
        // pose list is empty.
        IGunOperator.fromLivingEntity(scoped).getDataHolder().isAiming = false;
        Fixture.tick(server, 1);
        assertFalse(paired(target));
        assertEquals(List.of(), sent(ScopeTargetsPayload.class).getLast().targets());
    }

    @Test
    void j19RepairPairsOrResendsAtMostOncePer20TicksForAuthorisedTargets() {
        scene();
        // This player is 9 blocks behind the look, inside vanilla tracking but never a scope
        // target.
        ServerPlayer behind = Fixture.player(server, "Behind", 0.5, 64, -8.5); // vanilla-paired, not a scope target
        Fixture.tick(server, 1);
        // The client player is set only after the first tick, so the repairs below come from the
        // scoped player.
        PacketDistributor.setClientPlayer(scoped);
        var dimension = server.overworld().dimension().location();
        var repair = new ScopeEntityRepairPayload(dimension, List.of(new ScopeEntityRepairPayload.Target(target.getId(), target.getUUID())));

        // Drops the pairing behind the server's back so the repair has something to restore.
        ScopeSubscriptions.tracker(server.overworld(), target.getId()).tacz_aos$removePlayer(scoped);
        PacketDistributor.sendToServer(repair);
        assertTrue(paired(target), "an unpaired authorised target is paired again");
        // Baseline bundle count taken after re-pairing; the next request within 20 ticks must add
        // nothing.
        long before = bundles();
        PacketDistributor.sendToServer(repair);
        assertEquals(before, bundles(), "a second request within 20 ticks is ignored");

        // After 20 ticks a request is honoured again, and because the target is still paired its
        // data is resent instead.
        Fixture.tick(server, 20);
        PacketDistributor.sendToServer(repair);
        assertEquals(before + 1, bundles(), "a paired target's pairing data is resent as one bundle");

        Fixture.tick(server, 20);
        // The behind player is tracked but not authorised, so the count stays at before + 1.
        PacketDistributor.sendToServer(new ScopeEntityRepairPayload(dimension,
                List.of(new ScopeEntityRepairPayload.Target(behind.getId(), behind.getUUID()))));
        assertEquals(before + 1, bundles(), "an unauthorised id is ignored");
    }

    @Test
    void j25OcclusionMaskCarriesSolidBitsAndPlantCells() {
        scene();
        // Stone and grass side by side in the section in front of the target (x 0..15, y 64..79, z 176..191).
        server.overworld().setBlock(new BlockPos(0, 70, 190), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        server.overworld().setBlock(new BlockPos(1, 70, 190), GRASS.defaultBlockState(), Block.UPDATE_ALL);
        Fixture.tick(server, 20);

        // Section key for chunk x 0, section y 4 (blocks 64..79) and chunk z 11 (blocks 176..191).
        // The stone at (0, 70, 190) is local cell (0, 6, 14).
        long key = SectionPos.asLong(0, 4, 11);
        // Several updates may name this section, so reduce keeps the last one sent.
        SectionMask mask = sent(ScopeOcclusionPayload.class).stream().flatMap(p -> p.updates().stream())
                .filter(u -> u.key() == key).map(ScopeOcclusionPayload.Update::mask).reduce((a, b) -> b).orElseThrow();
        assertTrue(mask.occupied(0, 6, 14), "stone sets its solid bit");
        assertFalse(mask.occupied(1, 6, 14), "the plant's solid bit is clear");
        // The cell index is x + 16 * z + 256 * y, so the grass at local (1, 6, 14) gives 1 + 224 +
        // 1536 = 1761.
        int plantCell = 1 + 16 * 14 + 256 * 6;
        // The map holds exactly one entry, the grass cell mapped to its block state id, so the
        // stone is not listed as a plant.
        assertEquals(Map.of(plantCell, Block.getId(GRASS.defaultBlockState())), mask.plants());
    }
}
