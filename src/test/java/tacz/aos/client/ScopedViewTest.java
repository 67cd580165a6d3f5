/*
 * Checks the scoped view of server-sent distant targets: they are kept, interpolated between
 * snapshots and drawn by the mod, and an unresolved id is asked for again. They are handed back to
 * vanilla when scoping ends and dropped once payloads stop. A second test checks that rendering
 * while scoped reports the scope's zoom and the view's diagonal half-angle to the server,
 * throttled to one report per 10 ticks.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.tacz.guns.client.renderer.block.TargetRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.network.ScopeEntityRepairPayload;
import tacz.aos.network.ScopeTargetsPayload;
import tacz.aos.network.ScopeViewPayload;

class ScopedViewTest {
    private static final RenderLevelStageEvent.Stage ENTITIES = RenderLevelStageEvent.Stage.AFTER_ENTITIES;

    private static ScopeTargetsPayload.Target target(int id, UUID uuid, double z) {
        // Every target stands at x 0.5, y 64, so only z separates them.
        return new ScopeTargetsPayload.Target(id, uuid, 0.5, 64, z, 0, 0, 0, 0, 15, true);
    }

    @Test
    void j33DistantTargetsAreKeptInterpolatedDrawnAndDroppedWhileScoped() {
        // Occlusion is switched off so targets are drawn without section data; the finally block
        // restores the default config.
        Fixture.config("[occlusion]\nenabled = false\n");
        try {
            Minecraft mc = Minecraft.getInstance();
            EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
            ClientScene.enter(true);
            Mob mob = ClientScene.mob(0.5, 64, 40);
            // No entity in the client level has id -5, so this target stays unresolved.
            ScopeTargetsPayload.Target missing = target(-5, UUID.randomUUID(), 300);
            // An id held by another entity at receipt: once the target holds it, it starts from the snapshot's yaw.
            Mob reused = ClientScene.mob(0.5, 64, -30);
            // The entity's own yaw of 90 should give way to the snapshot's yaw of 0 once the
            // target holds the id.
            reused.setYRot(90);
            ScopeTargetsPayload.Target arriving = target(reused.getId(), UUID.randomUUID(), -30);
            ClientScene.tick(1);
            ClientScene.send(new ScopeTargetsPayload(mc.level.dimension().location(), 4,
                    List.of(target(mob.getId(), mob.getUUID(), 44), missing, arriving)));
            // After receipt the entity takes the target's UUID, which is the point where the
            // target holds the id.
            reused.setUUID(arriving.uuid());
            // Packets sent during setup are cleared, so the repair check below sees only new
            // requests.
            PacketDistributor.sentToServer().clear();

            // Halfway through the 4-tick interval after two ticks; drawn by the mod, far plane and target distance raised.
            ClientScene.tick(2);
            // The mob moves from z 40 toward the snapshot's z 44 over 4 ticks; after 2 ticks it is
            // halfway, at 42.
            assertEquals(42, mob.getZ(), 1e-9);
            assertEquals(0, reused.getYRot(), 1e-6);
            dispatcher.rendered.clear();
            RenderLevelStageEvent event = ClientScene.render(ENTITIES, 70);
            // Only the mob ahead appears among the rendered entities.
            assertEquals(List.of(mob), dispatcher.rendered);
            // The far plane is raised to 1024 + 64 = 1088 and the target renderer's distance to
            // 1024.
            assertEquals(1024 + 64, mc.gameRenderer.getDepthFar());
            assertEquals(1024, new TargetRenderer().getViewDistance());

            // The unresolved id is asked for again once it has been absent for 8 ticks.
            ClientScene.tick(6);
            // Eight ticks after receipt (2 + 6), no repair has been asked for yet.
            assertEquals(List.of(), ClientScene.sentToServer(ScopeEntityRepairPayload.class));
            // The ninth tick sends the repair, naming the missing target's id and UUID.
            ClientScene.tick(1);
            assertEquals(List.of(new ScopeEntityRepairPayload.Target(missing.id(), missing.uuid())),
                    ClientScene.sentToServer(ScopeEntityRepairPayload.class).get(0).targets());

            // Unscoped: vanilla's draw of the extra target is suppressed and the view is back to vanilla's.
            ClientScene.aim(false);
            ClientScene.tick(1);
            Vec3 eye = event.getCamera().getPosition();
            // With aiming off, vanilla's own shouldRender refuses the mob while it is still a kept
            // target.
            assertFalse(dispatcher.shouldRender(mob, event.getFrustum(), eye.x, eye.y, eye.z));
            // 12 × 16 × 4 = 768 is vanilla's far plane again, and the target distance is back to
            // 64.
            assertEquals(12 * 16 * 4, mc.gameRenderer.getDepthFar());
            assertEquals(64, new TargetRenderer().getViewDistance());

            // Payloads stop: the targets are dropped.
            ClientScene.tick(40);
            // With no payloads for 40 ticks the targets are dropped, and vanilla may render the
            // mob again.
            assertEquals(0, ScopedRendering.targetCount());
            assertTrue(dispatcher.shouldRender(mob, event.getFrustum(), eye.x, eye.y, eye.z));
        } finally {
            Fixture.config("");
        }
    }

    @Test
    void j34RenderingWhileScopedReportsZoomAndHalfAngleThrottled() {
        ClientScene.enter(true);
        ClientScene.tick(1);
        PacketDistributor.sentToServer().clear();
        // The aspect ratio of the 854×480 window used for the projection.
        double aspect = 854.0 / 480.0;

        // Two renders in the same tick and a third 10 ticks later with the same view give a single
        // report.
        ClientScene.render(ENTITIES, 70);
        ClientScene.render(ENTITIES, 70);
        ClientScene.tick(10);
        ClientScene.render(ENTITIES, 70);
        List<ScopeViewPayload> views = ClientScene.sentToServer(ScopeViewPayload.class);
        assertEquals(1, views.size());
        // The zoom of 4 is the one in the client attachment index set up by ClientScene.enter.
        assertEquals(4.0F, views.get(0).zoom());
        // The half-angle is measured along the screen diagonal: tan 35° ≈ 0.700 times hypot(1.779,
        // 1) ≈ 2.041 gives about 1.43, so about 55°.
        assertEquals(Math.atan(Math.tan(Math.toRadians(35)) * Math.hypot(aspect, 1)), views.get(0).halfAngle(), 1e-6);

        // A changed view goes out after 10 ticks, not sooner.
        ClientScene.render(ENTITIES, 20);
        assertEquals(2, ClientScene.sentToServer(ScopeViewPayload.class).size());
        ClientScene.tick(9);
        // Only 9 ticks after the second report, a change back to 70 is held back.
        ClientScene.render(ENTITIES, 70);
        assertEquals(2, ClientScene.sentToServer(ScopeViewPayload.class).size());
        ClientScene.aim(false);
        // Once aiming stops, 30 ticks and a changed view still send no report.
        ClientScene.tick(30);
        ClientScene.render(ENTITIES, 70);
        assertEquals(2, ClientScene.sentToServer(ScopeViewPayload.class).size());
    }
}
