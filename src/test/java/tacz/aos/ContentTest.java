/*
 * Covers two pieces of content. A gun override from the config sets a fired bullet's speed and
 * friction. The rangefinder places as two halves and counts as nearby within three blocks of its
 * box. Breaking either half removes the whole block with a single drop, and that removal makes the
 * cached nearby answer stale at once.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.pojo.data.gun.BulletData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.joml.Vector2d;
import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.block.ModContent;
import tacz.aos.block.RangefinderAccess;
import tacz.aos.block.RangefinderBlock;
import tacz.aos.compat.tacz.GunPhysics;
import tacz.aos.mixin.KineticBulletAccessor;

/** J14 gun physics overrides and J7 the rangefinder block. */
class ContentTest {
    @Test
    void j14ShootAppliesTheGunsConfiguredSpeedAndFriction() {
        ServerPlayer shooter = Fixture.player(Fixture.server(), "shooter", 0.5, 64, 0.5);
        // Humidity off, so friction is exactly the configured value.
        Fixture.config("[gunOverrides]\nentries = [\"tacz:m700|speed=800|friction=0.02\"]\n[humidity]\nenabled = false\n");
        try {
            EntityKineticBullet bullet = new EntityKineticBullet(shooter.level(), shooter, Fixture.GUN, Fixture.GUN, Fixture.GUN, new BulletData());
            // The speed argument of 5 is ignored in favour of the override. 800 blocks per second
            // over 20 ticks gives 40 blocks per tick, which the next assertion checks.
            bullet.shoot(0, 0, 5.0F, new Vector2d());

            KineticBulletAccessor fields = (KineticBulletAccessor) bullet;
            assertEquals(800 / 20.0, bullet.getDeltaMovement().length(), 1e-4);
            assertEquals(0.02F, fields.tacz_aos$getFriction());
            // The override gives no gravity, so the bullet keeps the physics constant.
            assertEquals(GunPhysics.GRAVITY_PER_TICK, fields.tacz_aos$getGravity());
        } finally {
            // The config is reset even when an assertion fails, so later tests run on defaults.
            Fixture.config("");
        }
    }

    @Test
    void j7RangefinderStandsTwoHighBreaksWholeDropsOnceAndIsNearby() {
        ServerPlayer player = Fixture.player(Fixture.server(), "builder", 0.5, 64, 0.5);
        ServerLevel level = player.serverLevel();
        BlockPos base = new BlockPos(10, 64, 10);
        place(player, base);
        assertEquals(DoubleBlockHalf.LOWER, level.getBlockState(base).getValue(RangefinderBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, level.getBlockState(base.above()).getValue(RangefinderBlock.HALF));

        // The box is x 10..11, y 64..66: 3 blocks past a face is in range, a little more is not.
        player.setPos(10.5, 69, 10.5);
        // The box top is at y 66, and feet at 69 are exactly three blocks above it; at 69.05 the
        // player is just past the limit.
        assertTrue(RangefinderAccess.nearby(player));
        player.setPos(10.5, 69.05, 10.5);
        assertFalse(RangefinderAccess.nearby(player));
        player.setPos(14.05, 65, 10.5);
        // The east face is at x 11, so x 14.0 is exactly three blocks away and 14.05 is out of
        // range.
        assertFalse(RangefinderAccess.nearby(player));
        player.setPos(14.0, 65, 10.5);
        assertTrue(RangefinderAccess.nearby(player));

        // Breaking the upper half takes the lower one too, with one rangefinder dropped.
        BlockPos top = base.above();
        BlockState state = level.getBlockState(top);
        // playerWillDestroy is called before destroyBlock, as a real break does. The upper half's
        // removal then reaches the lower half through updateShape.
        state.getBlock().playerWillDestroy(level, top, state, player);
        level.destroyBlock(top, true, player);
        assertTrue(level.getBlockState(base).isAir());
        assertTrue(level.getBlockState(top).isAir());
        List<ItemStack> drops = new ArrayList<>();
        level.getEntities().getAll().forEach(e -> { if (e instanceof ItemEntity item) drops.add(item.getItem()); });
        // Both halves are gone, yet the broken pair yields a single rangefinder.
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(ModContent.RANGEFINDER_ITEM.get()));

        // Same cell and tick: only the block's removal makes the cached answer stale.
        assertFalse(RangefinderAccess.nearby(player));
    }

    /** What the block item does when a player places it on the clicked position. */
    private static void place(ServerPlayer player, BlockPos pos) {
        Block block = ModContent.RANGEFINDER.get();
        // This assumes the cell above is free; otherwise getStateForPlacement returns null and
        // setBlock would receive it.
        BlockState state = block.getStateForPlacement(new BlockPlaceContext(player.level(), player, pos));
        player.level().setBlock(pos, state, Block.UPDATE_ALL);
        // setPlacedBy writes the upper half, as it does after a real placement.
        block.setPlacedBy(player.level(), pos, state, player, new ItemStack(ModContent.RANGEFINDER_ITEM.get()));
    }
}
