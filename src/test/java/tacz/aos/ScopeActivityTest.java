/*
 * Checks the server side of scoped aiming. A steady aim loads and ticks the chunks around the
 * target, and a bullet in flight keeps them after the aim stops. A gun's predicted impact can also
 * keep them with no aim samples. The helpers place an eligible player looking east, post chunk
 * load events so the sight line and the area around the target count as generated, and send one
 * ScopeAimPayload per tick. ScopeActivity.INSTANCE is shared, so each test posts a server stop
 * event afterwards, and config changes are undone in finally blocks.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector2d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.lib.jse.JsePlatform;

import standin.Fixture;
import tacz.aos.network.ScopeAimPayload;
import tacz.aos.scoping.ScopeActivity;

class ScopeActivityTest {
    /** 320 blocks east of the eye of a player at (0.5, 64, 0.5): region chunk (20, 0), core 19..21 x -1..1. */
    static final Vec3 TARGET = new Vec3(320.5, 65.62, 0.5);

    @AfterEach
    void stop() {
        // Posting the server stop event after each test keeps ScopeActivity's exact status counts
        // from carrying into the next test.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** An eligible player at the origin looking east (+x). */
    static ServerPlayer aimer(MinecraftServer server) {
        ServerPlayer player = Fixture.player(server, "aimer", 0.5, 64, 0.5);
        // A yaw of -90 faces +x, toward TARGET.
        player.setYRot(-90);
        Fixture.eligible(player);
        return player;
    }

    /** Marks the sight line (along x) and the 9x9 around the target generated but not loaded, then aims there steadily. */
    static void observe(MinecraftServer server, ServerPlayer player, Vec3 target) {
        ChunkPos to = new ChunkPos(BlockPos.containing(target));
        // x runs from the player's chunk to four chunks past the target, but rows off the player's
        // z row are filled only within four chunks of the target; for TARGET that is x 0 to 24 on
        // z 0, plus x 16 to 24 for z -4 to 4.
        for (int x = player.chunkPosition().x; x <= to.x + 4; x++)
            for (int z = to.z - 4; z <= to.z + 4; z++)
                if (x >= to.x - 4 || z == player.chunkPosition().z)
                    NeoForge.EVENT_BUS.post(new ChunkEvent.Load(new LevelChunk(player.level(), new ChunkPos(x, z))));
        aim(server, player, target, 20);
    }

    /** Sends an aim sample each tick, as the client does while scoped. */
    static void aim(MinecraftServer server, ServerPlayer player, Vec3 target, int ticks) {
        // The eye is read once, so every sample in the loop has the same origin, direction and
        // range.
        Vec3 eye = player.getEyePosition();
        PacketDistributor.setClientPlayer(player);
        for (int i = 0; i < ticks; i++) {
            PacketDistributor.sendToServer(new ScopeAimPayload(player.level().dimension().location(), eye,
                    target.subtract(eye).normalize(), target.distanceTo(eye)));
            Fixture.tick(server, 1);
        }
    }

    @Test
    void j22SteadyAimLoadsAndTicksTheRegionKeepsItsMobAndAFlightPinsIt() {
        // Gun overrides are off for this test only.
        Fixture.config("[gunOverrides]\nenabled = false\n");
        try {
            MinecraftServer server = Fixture.server();
            ServerPlayer player = aimer(server);
            ServerLevel level = player.serverLevel();
            // 330 blocks from the player, so each tick that reaches it checks its despawn first.
            int[] acted = {0};
            Mob mob = new Mob(new EntityType<Mob>(null, 0.6F, 1.95F, 8), level) {
                @Override public void aiStep() { super.aiStep(); acted[0]++; }
            };
            // At x 330, z 8 the mob is in chunk (20, 0), inside the target region's core.
            mob.setPos(330, 64, 8);
            level.addFreshEntity(mob);
            // Before any aiming, the region chunk is not loaded.
            assertNull(level.getChunkSource().getChunkNow(20, 0));

            observe(server, player, TARGET);
            assertEquals(1, ScopeActivity.INSTANCE.status().ready());
            assertTrue(level.isPositionEntityTicking(mob.blockPosition()));
            assertTrue(acted[0] > 0);
            assertFalse(mob.isRemoved());

            // A slow shot away from the region; then the player stops aiming and their hold lapses.
            EntityKineticBullet bullet = new EntityKineticBullet(level, player,
                    ResourceLocation.fromNamespaceAndPath("tacz", "308"), Fixture.GUN, Fixture.GUN, new BulletData());
            bullet.shoot(0, 90, 1, new Vector2d());
            level.addFreshEntity(bullet);
            IGunOperator.fromLivingEntity(player).getDataHolder().isAiming = false;
            // Eighty ticks outlast the aim hold, so only the bullet's flight pin keeps the region
            // loaded.
            Fixture.tick(server, 80);
            assertEquals(1, ScopeActivity.INSTANCE.status().flightPins());
            assertNotNull(level.getChunkSource().getChunkNow(20, 0));
            assertFalse(mob.isRemoved());

            // Once the bullet is gone, the region is released within two ticks and its chunk
            // unloads; a direct despawn check then removes the mob, which the loaded region had
            // kept.
            bullet.discard();
            Fixture.tick(server, 2);
            assertEquals(0, ScopeActivity.INSTANCE.status().regions());
            assertNull(level.getChunkSource().getChunkNow(20, 0));
            mob.checkDespawn();
            assertTrue(mob.isRemoved());
        } finally {
            Fixture.config("");
        }
    }

    @Test
    void j23PlainGunPredictsTheWallAndKeepsTheRegionAScriptedGunDoesNot() {
        Fixture.config("[prediction]\nmaxMillisPerTick = 10.0\n"); // room for a busy machine
        try {
            MinecraftServer server = Fixture.server();
            ServerPlayer player = aimer(server);
            // The guns mod's attachment cache for the held gun: 400 blocks a second.
            AttachmentCacheProperty cache = new AttachmentCacheProperty();
            cache.setCache(GunProperties.AMMO_SPEED, 400F);
            IGunOperator.fromLivingEntity(player).getDataHolder().cacheProperty = cache;
            observe(server, player, TARGET);
            // A stone wall at x 336, from y 56 to 75 and z -8 to 8, stands 16 blocks past the
            // target across the sight line, in chunk 21 inside the region core, so the predicted
            // shot ends on it.
            for (int y = 56; y <= 75; y++)
                for (int z = -8; z <= 8; z++)
                    player.level().setBlock(new BlockPos(336, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);

            // No more aim samples: only the predicted impact in the region renews it past the retention time.
            Fixture.tick(server, 100);
            assertEquals(1, ScopeActivity.INSTANCE.status().regions());
            // A prediction over the time budget (a busy machine) is retried at the next interval.
            for (int i = 0; i < 80 && ScopeActivity.INSTANCE.predictionStatus(player.getUUID()).equals("BUDGET"); i++)
                Fixture.tick(server, 1);
            // BLOCK shows that the prediction ended on the wall.
            assertEquals("BLOCK", ScopeActivity.INSTANCE.predictionStatus(player.getUUID()));

            ResourceLocation scripted = ResourceLocation.fromNamespaceAndPath("tacz", "kar98");
            // Registers kar98 with gun data whose Lua shoot function calls shootOnce, making it a
            // gun with scripted firing.
            LuaTable script = new LuaTable();
            script.set("shoot", JsePlatform.standardGlobals().load("return function(api) api:shootOnce(true) end").call());
            TimelessAPI.COMMON_GUNS.put(scripted, new CommonGunIndex(new BulletData(), script));
            player.setItemInHand(InteractionHand.MAIN_HAND, Fixture.gun(scripted, Fixture.SCOPE, 0));
            // After another 100 ticks without aim samples, the scripted gun gets no prediction and
            // the region lapses.
            Fixture.tick(server, 100);
            assertEquals("UNSUPPORTED_PARAMETERS", ScopeActivity.INSTANCE.predictionStatus(player.getUUID()));
            assertEquals(0, ScopeActivity.INSTANCE.status().regions());
        } finally {
            Fixture.config("");
        }
    }
}
