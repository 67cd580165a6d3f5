/*
 * Runs shots on an integrated server and checks that the near-miss and distant-gunshot payloads
 * sent to this client's connection become played sounds carrying the payload's volume, pitch and
 * position. join pairs a fresh client level and local player with a server player and routes that
 * player's packets to this client. fireFrom spawns an eligible shooter with a live bullet, and
 * played finds the one logged sound with a given id.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.sound.SoundManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.network.DistantGunshotPayload;
import tacz.aos.network.NearMissPayload;

/** Single player: shots on the integrated server reach this client, which plays the feedback sounds. */
class FeedbackSoundsTest {
    /**
     * Unlike ClientScene.enter, the local player takes the server player's UUID, and the sound log
     * starts empty.
     */
    private static ServerPlayer join(MinecraftServer server) {
        ServerPlayer connection = Fixture.player(server, "client", 0.5, 64, 0.5);
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(Level.OVERWORLD);
        mc.player = new LocalPlayer(mc.level, new GameProfile(connection.getUUID(), "client"));
        mc.player.setPos(0.5, 64, 0.5);
        mc.getSoundManager().played.clear();
        // Packets sent to this connection are the ones handled by this client; other players'
        // packets are only recorded.
        PacketDistributor.setClientPlayer(connection);
        return connection;
    }

    private static ServerPlayer fireFrom(MinecraftServer server, double x, double z) {
        // A random suffix gives each shooter its own name, so several can join one server.
        ServerPlayer shooter = Fixture.player(server, "shooter" + UUID.randomUUID(), x, 64, z);
        Fixture.eligible(shooter);
        EntityKineticBullet bullet = new EntityKineticBullet(shooter.level(), shooter, Fixture.GUN, Fixture.GUN, Fixture.GUN, new BulletData());
        bullet.shoot(0, 0, 20, new Vector2d());
        shooter.level().addFreshEntity(bullet);
        return shooter;
    }

    /**
     * Exactly one sound with the id must have been played; the id doubles as the failure message.
     */
    private static SimpleSoundInstance played(String sound) {
        List<SimpleSoundInstance> sounds = Minecraft.getInstance().getSoundManager().played.stream()
                .map(SimpleSoundInstance.class::cast).filter(s -> s.location.toString().equals(sound)).toList();
        assertEquals(1, sounds.size(), sound);
        return sounds.get(0);
    }

    @Test
    void j10NearMissPlaysFlybyWithPayloadVolume() {
        MinecraftServer server = Fixture.server();
        ServerPlayer client = join(server);
        ServerPlayer other = Fixture.player(server, "other", 6.5, 64, 0.5);
        // The shooter stands at x 3.5, three blocks from the client at x 0.5 and three from the
        // other player at x 6.5, so the bullet passes both.
        fireFrom(server, 3.5, -100.5);
        Fixture.tick(server, 6);
        // The other player's near miss goes to the other player's client: it plays nothing here.
        assertTrue(PacketDistributor.sent(other).stream().anyMatch(NearMissPayload.class::isInstance));
        NearMissPayload miss = PacketDistributor.sent(client).stream()
                .filter(NearMissPayload.class::isInstance).map(NearMissPayload.class::cast).findFirst().orElseThrow();
        SimpleSoundInstance flyby = played("tacz_aos:bullet_flyby");
        // The flyby's volume and z come from the payload, not from this client's own position.
        assertEquals(miss.volume(), flyby.volume);
        assertEquals(miss.z(), flyby.z);
    }

    @Test
    void j11DistantGunshotPlaysWithPayloadVolumeAndPitch() {
        MinecraftServer server = Fixture.server();
        ServerPlayer client = join(server);
        // The shooter stands 400 blocks along x, far beyond the 64 given to the nearby sound send
        // below.
        ServerPlayer shooter = fireFrom(server, 400.5, 0.5);
        SoundManager.sendSoundToNearby(shooter, 64, Fixture.GUN, Fixture.GUN, SoundManager.SHOOT_3P_SOUND, 0.8F, 1.1F);
        Fixture.tick(server, 24);
        DistantGunshotPayload shot = PacketDistributor.sent(client).stream()
                .filter(DistantGunshotPayload.class::isInstance).map(DistantGunshotPayload.class::cast).findFirst().orElseThrow();
        SimpleSoundInstance sound = played("tacz_aos:distant_gunshot");
        assertEquals(shot.volume(), sound.volume);
        assertEquals(shot.pitch(), sound.pitch);
        // The sound is placed at the shooter's eye x, where the shot was fired.
        assertEquals(shooter.getEyePosition().x, sound.x);
    }
}
