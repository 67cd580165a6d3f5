/*
 * Tests how wind and humidity act on native kinetic bullets. shoot fires a bullet straight along
 * +z from the shooter's position, so crosswind is the x part of the level's wind. The first test
 * checks the wind captured at launch, its one-tick drift, that there is no drift in water, that
 * the wind round-trips through spawn data, and that a level without skylight gives zero wind. The
 * second sets a humidity config, launches at two times of day with and without rain, and checks
 * both the humidity percent and the friction the bullet launches with. restore resets the config
 * after each test.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector2d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.humidity.HumidityField;
import tacz.aos.humidity.HumidityModel;
import tacz.aos.mixin.KineticBulletAccessor;
import tacz.aos.wind.WindBulletAccess;
import tacz.aos.wind.WindField;
import tacz.aos.wind.WindVector;

class WeatherTest {
    /** A gun without a configured physics override, so the bullet keeps its own friction. */
    private static final ResourceLocation RIFLE = ResourceLocation.fromNamespaceAndPath("tacz", "ak47");

    @AfterEach
    void restore() {
        // Restores the config after each test, since the humidity test sets its own.
        Fixture.config("");
    }

    /** A native bullet shot along +Z from the shooter's eyes in the given level. */
    private static EntityKineticBullet shoot(Level level, ServerPlayer shooter) {
        EntityKineticBullet bullet = new EntityKineticBullet(level, shooter, RIFLE, RIFLE, RIFLE, new BulletData());
        // Pitch 0 and yaw 0 point along +z whatever way the shooter faces.
        bullet.shoot(0, 0, 20, new Vector2d());
        level.addFreshEntity(bullet);
        return bullet;
    }

    private static WindVector wind(EntityKineticBullet bullet) {
        // Reads the wind stored on the bullet through the interface the bullet class is given.
        return ((WindBulletAccess) bullet).tacz_aos$wind();
    }

    @Test
    void j12BulletKeepsCrosswindDriftsOutOfWaterAndSendsItInSpawnData() {
        MinecraftServer server = Fixture.server();
        ServerLevel level = server.overworld();
        // Loads chunk rows z 0..7 (blocks 0..127) along the flight so the bullet keeps ticking.
        for (int z = 0; z < 8; z++) level.getChunk(0, z);
        EntityKineticBullet bullet = shoot(level, Fixture.player(server, "shooter", 0.5, 64, 0.5));
        // Heading +Z, the crosswind is the X part of the dimension's wind.
        WindVector wind = wind(bullet);
        assertEquals(WindField.current(level).x(), wind.x(), 1e-12);
        assertEquals(0.0, wind.z(), 1e-12);
        // Guards the test: a zero wind would make the drift checks pass trivially.
        assertNotEquals(0.0, wind.x());
        float friction = ((KineticBulletAccessor) bullet).tacz_aos$getFriction();
        Fixture.tick(server, 1);
        double drift = bullet.getDeltaMovement().x;
        // After one tick, the x velocity (zero at launch) equals the wind's x part times friction,
        // spread over 20 ticks.
        assertEquals(wind.x() * friction / 20, drift, 1e-12);

        level.setBlock(bullet.blockPosition(), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        Fixture.tick(server, 1);
        // In water, the x velocity only decays by (1 - friction) and gains no wind.
        assertEquals(drift * (1 - friction), bullet.getDeltaMovement().x, 1e-12, "no drift in water");

        // Writes the server bullet's spawn data and reads it into a new client-side bullet, whose
        // wind must match exactly.
        RegistryFriendlyByteBuf spawnData = new RegistryFriendlyByteBuf(Unpooled.buffer());
        bullet.writeSpawnData(spawnData);
        EntityKineticBullet client = new EntityKineticBullet(EntityKineticBullet.TYPE, level);
        client.readSpawnData(spawnData);
        assertEquals(wind, wind(client));

        // A Nether level has no skylight, so a bullet fired there gets WindVector.ZERO.
        ServerLevel nether = new ServerLevel(server, Level.NETHER, 0L);
        server.addLevel(nether);
        assertEquals(WindVector.ZERO, wind(shoot(nether, Fixture.player(server, "other", 0.5, 64, 0.5))), "no skylight");
    }

    @Test
    void j13HumidityFollowsDayAndWeatherAndSetsLaunchFriction() {
        // Phases give 40 percent from tick 0 to 12000 and 80 percent from 12000 to 24000. Zero
        // transition and zero amplitudes remove blending and variation, so the percents are exact.
        Fixture.config("""
                [humidity]
                transitionTicks = 0
                densityCoefficient = 0.1
                phases = ["0|12000|40", "12000|24000|80"]
                [humidity.clear]
                amplitude = 0.0
                [humidity.rain]
                saturationBias = 0.5
                amplitude = 0.0
                """);
        MinecraftServer server = Fixture.server();
        ServerPlayer shooter = Fixture.player(server, "shooter", 0.5, 64, 0.5);
        float[] friction = new float[3];
        // Three launches: morning dry, evening dry, and morning in rain.
        double[] humidity = {launch(shooter, 1000, false, friction, 0), launch(shooter, 13000, false, friction, 1),
                launch(shooter, 1000, true, friction, 2)};
        // Rain adds half the gap to 100: 40 + 0.5 * 60.
        assertArrayEquals(new double[] {40, 80, 70}, humidity, 1e-9);
        float base = new BulletData().friction;
        // Higher humidity means lower friction: at 80 percent friction is below the base value,
        // and at 40 percent it is above it.
        assertTrue(friction[1] < base && base < friction[0], "humid air is thinner, so it drags less");
    }

    private static double launch(ServerPlayer shooter, long dayTime, boolean rain, float[] friction, int index) {
        ServerLevel level = shooter.serverLevel();
        // Sets the time of day and rain before shooting, so the bullet's launch friction reflects
        // that weather.
        level.setDayTime(dayTime);
        level.setRainLevel(rain ? 1 : 0);
        friction[index] = ((KineticBulletAccessor) shoot(level, shooter)).tacz_aos$getFriction();
        HumidityField.Sample sample = HumidityField.current(level);
        // Launch friction must equal the model's friction for the base value and the current
        // density ratio.
        assertEquals(HumidityModel.friction(new BulletData().friction, sample.densityRatio()), friction[index]);
        return sample.percent();
    }
}
