/*
 * Checks that the server accepts a client's scope view and aim reports only when they are
 * consistent. Each test calls connect first, so payloads sent with sendToServer arrive as an
 * eligible player at the origin. One test sends views and reads ScopeViews.halfAngle: a view
 * naming another dimension leaves the earlier one in place, an oversize angle is clamped, and an
 * old view gives way to the zoom's own cone. The other sends an aim sample and reads
 * ScopeAim.target, then checks that three inconsistent samples leave the first target unchanged.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.network.ScopeAimPayload;
import tacz.aos.network.ScopeViewPayload;
import tacz.aos.scoping.ScopeAim;
import tacz.aos.scoping.ScopeCone;
import tacz.aos.scoping.ScopeViews;

class ScopeInputTest {
    /**
     * Dimension id that accepted payloads name; the player is created in the overworld.
     */
    private static final ResourceLocation OVERWORLD = Level.OVERWORLD.location();

    private MinecraftServer server;
    private ServerPlayer player;

    /** An eligible player, looking along +z, connected as the local client. */
    private void connect() {
        server = Fixture.server();
        player = Fixture.player(server, "Scoped", 0.5, 64, 0.5);
        Fixture.eligible(player);
        // From here on, sendToServer delivers payloads as this player, which is why connect must
        // run before any send.
        PacketDistributor.setClientPlayer(player);
    }

    @AfterEach
    void disconnect() {
        // Resets the client player after each test so no later test sends as this one.
        PacketDistributor.setClientPlayer(null);
    }

    @Test
    void j20ViewSetsClampedHalfAngleUntilStale() {
        connect();
        // The view is reported for the player's current zoom, and halfAngle is read back with that
        // same zoom.
        float zoom = (float) TaczBridge.evaluate(player).zoom();
        PacketDistributor.sendToServer(new ScopeViewPayload(OVERWORLD, zoom, 0.01F));
        assertEquals(0.01F, ScopeViews.INSTANCE.halfAngle(player, zoom));

        // Ticks pass between reports, so the checks below run while the first view is still the
        // current one.
        Fixture.tick(server, 4);
        PacketDistributor.sendToServer(new ScopeViewPayload(Level.NETHER.location(), zoom, 0.02F));
        assertEquals(0.01F, ScopeViews.INSTANCE.halfAngle(player, zoom), "a view from another dimension is ignored");

        Fixture.tick(server, 4);
        PacketDistributor.sendToServer(new ScopeViewPayload(OVERWORLD, zoom, 1.5F));
        // 1.5 radians is past the allowed limit, so the stored angle is
        // ScopeCone.maximumHalfAngle(1).
        assertEquals(ScopeCone.maximumHalfAngle(1), ScopeViews.INSTANCE.halfAngle(player, zoom), "clamped");

        // 101 ticks with no new report is past the point where a view is kept.
        Fixture.tick(server, 101);
        assertEquals(ScopeCone.halfAngle(zoom), ScopeViews.INSTANCE.halfAngle(player, zoom), "a stale view falls back to the zoom's cone");
    }

    @Test
    void j21AimSampleGivesTargetAndInconsistentOnesAreRefused() {
        connect();
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1);
        PacketDistributor.sendToServer(new ScopeAimPayload(OVERWORLD, eye, view, 100));
        // The expected target is the point 100 blocks along the look from the eye.
        Vec3 aimed = eye.add(view.scale(100));
        assertEquals(aimed, ScopeAim.target(player));

        // The three refused samples are an eye 3 blocks above the real one, a direction about 5.7
        // degrees off the look (atan 0.1), and a 2000-block distance. None of them may replace the
        // target.
        for (ScopeAimPayload refused : new ScopeAimPayload[] {
                new ScopeAimPayload(OVERWORLD, eye.add(0, 3, 0), view, 50),
                new ScopeAimPayload(OVERWORLD, eye, new Vec3(0.1, 0, 1).normalize(), 50),
                new ScopeAimPayload(OVERWORLD, eye, view, 2000)}) {
            Fixture.tick(server, 2);
            PacketDistributor.sendToServer(refused);
            assertEquals(aimed, ScopeAim.target(player), refused.toString());
        }
    }
}
