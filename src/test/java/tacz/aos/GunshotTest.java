/*
 * Checks how a shot is heard. Players within the 64-block native range get the guns mod's sound
 * message at once. A player 400 blocks away gets a DistantGunshotPayload only after the sound's
 * travel time. The test fires from an eligible shooter, sends the native nearby sound, then ticks
 * to the tick before the expected arrival and to the arrival tick itself. It also decodes a
 * hand-written payload with a volume of 2 to show that the codec rejects volumes above 1.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.tacz.guns.network.message.ServerMessageSound;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.sound.SoundManager;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.network.DistantGunshotPayload;
import tacz.aos.trails.GunshotAcoustics;

class GunshotTest {
    @Test
    void j11AcceptedShotIsHeardNativelyNearAndDelayedFarAway() {
        MinecraftServer server = Fixture.server();
        ServerPlayer shooter = Fixture.player(server, "shooter", 0.5, 64, 0.5);
        // Twenty blocks is inside the 64-block radius of the native sound; 400 blocks is outside
        // it.
        ServerPlayer near = Fixture.player(server, "near", 20.5, 64, 0.5);
        ServerPlayer far = Fixture.player(server, "far", 400.5, 64, 0.5);
        Fixture.eligible(shooter);
        ShotTest.fire(shooter, new BulletData());
        SoundManager.sendSoundToNearby(shooter, 64, Fixture.GUN, Fixture.GUN, SoundManager.SHOOT_3P_SOUND, 0.8F, 1.5F);

        assertEquals(1, ShotTest.sent(near, ServerMessageSound.class).size(), "the native sound at once");
        assertTrue(ShotTest.sent(far, ServerMessageSound.class).isEmpty());
        // 400 blocks at 343 blocks per second (the default) take ceil(400 * 20 / 343) = 24 ticks.
        Fixture.tick(server, 23);
        // At tick 23 the far player has still heard nothing, so the delay is rounded up, not down.
        assertTrue(ShotTest.sent(far, DistantGunshotPayload.class).isEmpty());
        Fixture.tick(server, 1);
        List<DistantGunshotPayload> heard = ShotTest.sent(far, DistantGunshotPayload.class);
        assertEquals(1, heard.size());
        // The expected volume comes from the same GunshotAcoustics formula for 400 blocks and
        // 0.65, so the check holds whatever curve that formula uses.
        assertEquals(GunshotAcoustics.volume(400, 0.65), heard.get(0).volume(), 1e-6);
        assertEquals(1.2F, heard.get(0).pitch(), "pitch clamped to 0.8..1.2");
        // The payload places the sound at the shooter's eye, not near the listener.
        assertEquals(shooter.getEyePosition().x, heard.get(0).x());
        assertTrue(ShotTest.sent(near, DistantGunshotPayload.class).isEmpty());

        // Fields are written in the codec's order: dimension, x, y, z, volume and pitch, with 2.0
        // as the volume.
        RegistryFriendlyByteBuf bad = new RegistryFriendlyByteBuf(Unpooled.buffer());
        bad.writeResourceLocation(heard.get(0).dimension()).writeDouble(0).writeDouble(0).writeDouble(0);
        bad.writeFloat(2.0F).writeFloat(1.0F);
        assertThrows(IllegalArgumentException.class, () -> DistantGunshotPayload.STREAM_CODEC.decode(bad), "volume above 1");
    }
}
