package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage;

import org.junit.jupiter.api.Test;

import tacz.aos.network.ScopeAimPayload;

class AimReportTest {
    /** Voxy is not loaded here, so the reporter polls no depth read-back (GL): blocks, target blocks and entities. */
    @Test
    void j37RenderReportsTheNearestBlockOrEntityEveryTwoTicks() {
        LocalPlayer player = ClientScene.enter(true);
        ClientLevel level = (ClientLevel) player.level();
        level.setBlock(new BlockPos(0, 65, 10), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        int before = ClientScene.sentToServer(ScopeAimPayload.class).size();

        level.setGameTime(100);
        ClientScene.render(Stage.AFTER_LEVEL, 70);
        List<ScopeAimPayload> aims = ClientScene.sentToServer(ScopeAimPayload.class);
        assertEquals(before + 1, aims.size());
        ScopeAimPayload first = aims.get(before);
        assertEquals(player.getEyePosition(), first.eye());
        assertEquals(0, first.direction().distanceTo(new Vec3(0, 0, 1)), 1e-9);
        // The stone's near face is at z = 10, the eye at z = 0.5.
        assertEquals(9.5, first.distance(), 1e-6);

        ClientScene.mob(0.5, 64, 5.5);
        level.setGameTime(101);
        ClientScene.render(Stage.AFTER_LEVEL, 70);
        assertEquals(before + 1, ClientScene.sentToServer(ScopeAimPayload.class).size());
        level.setGameTime(102);
        ClientScene.render(Stage.AFTER_LEVEL, 70);
        aims = ClientScene.sentToServer(ScopeAimPayload.class);
        assertEquals(before + 2, aims.size());
        // The mob's box (0.6 wide) starts at z = 5.2, nearer than the stone.
        assertEquals(4.7, aims.get(before + 1).distance(), 1e-6);
    }
}
