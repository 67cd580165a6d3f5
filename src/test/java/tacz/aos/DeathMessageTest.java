/*
 * Checks that a kill by a bullet the scoped ballistics take over sends the shooter a distance
 * message, while other kills keep the usual death message. The test loads chunks along the line of
 * fire and aims the shooter at the victim through a ScopeAimPayload sent from the client side. It
 * then ticks the server, fires a 100-damage bullet and ticks it to impact. After each kill it
 * compares the last system message the shooter received.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModDamageTypes;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector2d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.network.ScopeAimPayload;

class DeathMessageTest {
    @AfterEach
    void disconnect() {
        // Resets the client player the test set, so the next test does not start with this shooter
        // as its sender.
        PacketDistributor.setClientPlayer(null);
    }

    @Test
    void j16TakenOverBulletKillSendsSnipedMessage() {
        MinecraftServer server = Fixture.server();
        ServerLevel level = server.overworld();
        // The shooter looks along +z at a player 200 blocks away, over loaded (generated) terrain.
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 20; z++) level.getChunk(x, z);
        ServerPlayer shooter = Fixture.player(server, "Shooter", 0.5, 64, 0.5);
        // The victim stands on the shooter's line, 200 blocks further along z, which is the
        // distance the message must report.
        ServerPlayer victim = Fixture.player(server, "Victim", 0.5, 64, 200.5);
        Fixture.eligible(shooter);
        // A steady aim at the victim gives the shooter a target region around it.
        PacketDistributor.setClientPlayer(shooter);
        // The aim sample carries the dimension, the eye position, the view vector and a range of
        // 200, the shooter-to-victim distance.
        PacketDistributor.sendToServer(new ScopeAimPayload(level.dimension().location(), shooter.getEyePosition(),
                shooter.getViewVector(1), 200));
        // Six ticks of server time let that aim turn into a target region before the shot.
        Fixture.tick(server, 6);

        BulletData data = new BulletData();
        data.damage = 100;
        EntityKineticBullet bullet = new EntityKineticBullet(level, shooter, Fixture.GUN, Fixture.GUN, Fixture.GUN, data);
        // Fired level along +z with a zero spread vector, so it flies straight at the victim.
        bullet.shoot(0, 0, 20, new Vector2d());
        assertFalse(level.addFreshEntity(bullet), "the scoped ballistics take the bullet over");
        // Twenty ticks give the taken-over flight time to reach the victim 200 blocks away.
        Fixture.tick(server, 20);

        assertEquals("Victim was sniped by Shooter from 200.0 blocks away.", last(shooter));

        // Any other kill keeps the combat tracker's message.
        ServerPlayer other = Fixture.player(server, "Other", 4.5, 64, 4.5);
        // The other player stands off the line of fire and is hurt directly with the guns mod's
        // bullet damage type, so no taken-over flight is involved; the expected string is that
        // death message's translation key.
        other.hurt(new DamageSource(ModDamageTypes.BULLET, shooter, shooter), 100);
        assertEquals("death.attack.tacz.bullet.player", last(shooter));
    }

    /**
     * Returns the text of the player's most recent system message, or an empty string when none
     * arrived, so a missing message fails the equality check instead of throwing.
     */
    private static String last(ServerPlayer player) {
        var messages = player.systemMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
