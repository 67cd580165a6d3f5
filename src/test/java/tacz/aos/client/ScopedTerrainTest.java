/*
 * Covers two ways distant targets are shown while scoped. An entity target is drawn only once
 * every occlusion section it needs is cached at the revision the server names. A far target block
 * is kept as a client-side visual, ticked, drawn, resent without being replaced, used for ray
 * picks and finally dropped. occlusion builds the payload that announces the sections and carries
 * their updates, and drawn renders the entity stage and looks for the mob in the dispatcher's log.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.client.renderer.block.TargetRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.junit.jupiter.api.Test;

import tacz.aos.network.ScopeBlockTargetsPayload;
import tacz.aos.network.ScopeOcclusionPayload;
import tacz.aos.network.ScopeTargetsPayload;
import tacz.aos.occlusion.OcclusionCoverage;
import tacz.aos.occlusion.SectionMask;

class ScopedTerrainTest {
    /**
     * All 64 words are zero, so no bit of the section is set.
     */
    private static final SectionMask OPEN = new SectionMask(Collections.nCopies(64, 0L), Map.of());

    /** The sections at their revisions (the last one's revision given), with updates for the given sections. */
    private static ScopeOcclusionPayload occlusion(Mob mob, List<Long> keys, long lastRevision, List<Long> updated) {
        // Every announced region is at revision 1 except the last key, which gets lastRevision;
        // passing 2 asks for newer data than the updates here, which are all revision 1.
        var regions = keys.stream().map(key -> new ScopeOcclusionPayload.Region(key, key.equals(keys.getLast()) ? lastRevision : 1)).toList();
        return new ScopeOcclusionPayload(mob.level().dimension().location(), regions,
                List.of(new ScopeOcclusionPayload.Target(mob.getId(), mob.getUUID(), true, keys)),
                updated.stream().map(key -> new ScopeOcclusionPayload.Update(key, 1, OPEN)).toList());
    }

    private static boolean drawn(Mob mob) {
        // The render log is cleared first, so only this frame's draws count.
        Minecraft.getInstance().getEntityRenderDispatcher().rendered.clear();
        ClientScene.render(RenderLevelStageEvent.Stage.AFTER_ENTITIES, 70);
        return Minecraft.getInstance().getEntityRenderDispatcher().rendered.contains(mob);
    }

    @Test
    void j35ATargetIsDrawnOnlyWithItsRequiredSectionsAtTheirRevision() {
        LocalPlayer player = ClientScene.enter(true);
        // The mob stands 100 blocks ahead, outside the chunks the client holds, so only the scoped
        // path can show it.
        Mob mob = ClientScene.mob(8.5, 64, 100);
        ClientScene.tick(1);
        ClientScene.send(new ScopeTargetsPayload(mob.level().dimension().location(), 4, List.of(new ScopeTargetsPayload.Target(
                mob.getId(), mob.getUUID(), mob.getX(), mob.getY(), mob.getZ(), 0, 0, 0, 0, 15, false))));
        ClientScene.tick(1);
        // The required sections come from the same coverage calculation as the payload uses,
        // limited to the level's section range.
        List<Long> keys = OcclusionCoverage.required(player.getEyePosition(), mob.getBoundingBox(), 96,
                mob.level().getMinSection(), mob.level().getMaxSection());
        // Every required section except the last is sent first.
        List<Long> first = keys.subList(0, keys.size() - 1);

        ClientScene.send(occlusion(mob, keys, 1, first));
        assertFalse(drawn(mob));
        // The cached sections stay; the last one arrives.
        ClientScene.send(occlusion(mob, keys, 1, List.of(keys.getLast())));
        assertTrue(drawn(mob));
        // A newer revision of one section is required and not yet sent.
        ClientScene.send(occlusion(mob, keys, 2, List.of()));
        assertFalse(drawn(mob));
    }

    @Test
    void j36FarTargetBlocksAreKeptTickedDrawnAndPicked() {
        LocalPlayer player = ClientScene.enter(true);
        Minecraft mc = Minecraft.getInstance();
        // Without a renderer for TargetBlockEntity the dispatcher could not draw the visual.
        mc.getBlockEntityRenderDispatcher().renderers.put(TargetBlockEntity.class, new TargetRenderer());
        ResourceLocation dimension = mc.level.dimension().location();
        // The block stands 300 blocks straight ahead of the player.
        BlockPos pos = new BlockPos(0, 64, 300);
        var payload = new ScopeBlockTargetsPayload(dimension, List.of(
                new ScopeBlockTargetsPayload.Target(pos, TargetBlock.TARGET.defaultBlockState(), 15, new CompoundTag())));
        ClientScene.tick(1);
        ClientScene.send(payload);
        TargetBlockEntity visual = ScopedBlockRendering.visual(pos);
        // hit starts the target's knock-down animation on the client-side visual.
        visual.hit();

        ClientScene.tick(1);
        // After one tick the rotation has stepped a twentieth of DOWN away from DOWN, which shows
        // the visual is ticked.
        assertEquals(TargetBlockEntity.DOWN - TargetBlockEntity.DOWN / 20, visual.rot);
        ClientScene.send(payload);
        // Resending the same target keeps the existing visual, so its animation state survives.
        assertSame(visual, ScopedBlockRendering.visual(pos));
        ClientScene.render(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, 70);
        assertEquals(1, ScopedBlockRendering.draws());

        // Along the view the ray meets the target's board on its near face; a nearer hit stays.
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        // Looking straight along +Z, the ray meets the board at z 300 + 7/16 = 300.4375, with x
        // and y unchanged from the eye.
        assertEquals(new Vec3(0.5, eye.y, 300 + 7 / 16.0), ScopedBlockRendering.pick(eye, view, 1024, null));
        // A hit already found 20 blocks away is nearer than the board 300 blocks away, so it is
        // returned as given.
        assertEquals(eye.add(0, 0, 20), ScopedBlockRendering.pick(eye, view, 1024, eye.add(0, 0, 20)));
        // After 41 more ticks with no resend, the visual is gone.
        ClientScene.tick(41);
        assertNull(ScopedBlockRendering.visual(pos));
    }
}
