/*
 * Checks that one client setup post registers everything the mod needs on the client: a single
 * smoke shader with its SmokeTime uniform, and five enqueued setup tasks. It then sends one
 * payload of each of seven client-bound kinds through the scene's connection and reads the state
 * each one should leave on the client: scoped targets, occlusion sections, block targets, distant
 * trails, the range readout and two feedback sounds.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.tacz.guns.block.TargetBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.junit.jupiter.api.Test;

import standin.Host;
import tacz.aos.network.DistantGunshotPayload;
import tacz.aos.network.NearMissPayload;
import tacz.aos.network.RangePayload;
import tacz.aos.network.ScopeBlockTargetsPayload;
import tacz.aos.network.ScopeOcclusionPayload;
import tacz.aos.network.ScopeTargetsPayload;
import tacz.aos.network.ShotTrailsPayload;
import tacz.aos.occlusion.SectionMask;
import tacz.aos.trails.FeedbackSounds;
import tacz.aos.trails.TrailSegment;

class ClientLoadingTest {

    @Test
    void j32ClientSetupSetsEveryReceiverAndRegistersTheSmokeShaderOnce() {
        LocalPlayer player = ClientScene.enter(true);
        Minecraft mc = Minecraft.getInstance();
        ResourceLocation dimension = mc.level.dimension().location();

        // One shader, read from tacz_aos:smoke_trail's json; one client setup post reaches each of the five setups once.
        assertEquals(1, Host.shaders.getShaders().size());
        // The uniform is looked up on the one loaded shader; a null here means the json was read
        // without SmokeTime.
        assertNotNull(Host.shaders.getShaders().get(0).getUniform("SmokeTime"));
        // A one-element array lets the anonymous event below increment the count from inside its
        // method.
        int[] enqueued = {0};
        // This subclass counts each enqueueWork call but still passes the work to super, so
        // runEnqueuedWork runs every setup task.
        Host.MOD_BUS.post(new FMLClientSetupEvent() {
            @Override
            public synchronized void enqueueWork(Runnable work) {
                enqueued[0]++;
                super.enqueueWork(work);
            }
        }).runEnqueuedWork();
        assertEquals(5, enqueued[0]);

        // A payload of each client-bound kind reaches its client class.
        long key = SectionPos.asLong(0, 4, 10);
        // The 64 longs hold 4096 bits, as many as a 16×16×16 section has blocks, and only the
        // lowest bit of the first word is set, so target 7 should see one solid entry.
        List<Long> solid = new ArrayList<>(Collections.nCopies(64, 0L));
        solid.set(0, 1L);
        // The sound log is cleared so the check at the end sees only sounds played by these
        // payloads.
        mc.getSoundManager().played.clear();
        // All seven payloads name the current dimension, and entity id 7 is shared by the targets
        // and the occlusion payloads so the section data attaches to that target.
        ClientScene.send(new ScopeTargetsPayload(dimension, 4, List.of(new ScopeTargetsPayload.Target(
                7, UUID.randomUUID(), 0.5, 64, 200, 0, 0, 0, 0, 15, false))),
                new ScopeOcclusionPayload(dimension, List.of(new ScopeOcclusionPayload.Region(key, 1)),
                        List.of(new ScopeOcclusionPayload.Target(7, UUID.randomUUID(), true, List.of(key))),
                        List.of(new ScopeOcclusionPayload.Update(key, 1, new SectionMask(solid, Map.of())))),
                new ScopeBlockTargetsPayload(dimension, List.of(new ScopeBlockTargetsPayload.Target(
                        new BlockPos(0, 64, 30), TargetBlock.TARGET.defaultBlockState(), 15, new CompoundTag()))),
                new ShotTrailsPayload(dimension, List.of(new TrailSegment(1, 1, 0.5, 65, 40, 0.5, 65, 80, 200, false))),
                new RangePayload(dimension, player.getEyePosition(), player.getViewVector(1.0F), 321.5F),
                new NearMissPayload(dimension, 1, 65, 3, 0.8F),
                new DistantGunshotPayload(dimension, 0, 65, 600, 0.5F, 1.0F));

        assertEquals(1, ScopedRendering.targetCount());
        assertEquals(1, ScopedOcclusion.solidCount(7));
        assertEquals(1, ScopedBlockRendering.count());
        assertTrue(ShotTrails.hasDistantTrails());
        // The range from the RangePayload is shown unchanged: 321.5 in, 321.5 displayed.
        assertEquals(321.5F, ScopeRangeHud.displayedDistance());
        // The flyby comes first because the NearMissPayload is sent before the
        // DistantGunshotPayload.
        assertEquals(List.of(FeedbackSounds.FLYBY.getId(), FeedbackSounds.DISTANT_GUNSHOT.getId()),
                mc.getSoundManager().played.stream().map(sound -> ((SimpleSoundInstance) sound).location).toList());
    }
}
