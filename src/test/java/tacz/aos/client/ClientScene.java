package tacz.aos.client;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import standin.Fixture;

/**
 * The client side of a single-player game for the client tests: a fresh client level with a local
 * player at (0.5, 64, 0.5) looking along +Z, connected to a fresh server as {@link #connection},
 * and the host's tick and level render events.
 */
final class ClientScene {
    static ServerPlayer connection;

    private ClientScene() {
    }

    /** Scoped: aiming an allowed gun with a 4x optical scope beside a rangefinder. */
    static LocalPlayer enter(boolean scoped) {
        connection = Fixture.player(Fixture.server(), "client", 0.5, 64, 0.5);
        PacketDistributor.setClientPlayer(connection);
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(Level.OVERWORLD);
        mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "client"));
        mc.player.setPos(0.5, 64, 0.5);
        mc.cameraEntity = mc.player;
        mc.level.addFreshEntity(mc.player);
        if (scoped) {
            Fixture.eligible(mc.player);
            TimelessAPI.CLIENT_ATTACHMENTS.put(Fixture.SCOPE, new ClientAttachmentIndex(true, new float[] {4.0F}, new int[] {2}));
        }
        return mc.player;
    }

    /** A mob added to the client level; outside the chunks the client holds, the game does not tick it. */
    static Mob mob(double x, double y, double z) {
        Mob mob = new Mob(new EntityType<>(null, 0.6F, 1.95F, 8), Minecraft.getInstance().level) {};
        mob.setPos(x, y, z);
        Minecraft.getInstance().level.addFreshEntity(mob);
        return mob;
    }

    static void aim(boolean aiming) {
        IGunOperator.fromLivingEntity(Minecraft.getInstance().player).getDataHolder().isAiming = aiming;
    }

    static void send(CustomPacketPayload... payloads) {
        for (CustomPacketPayload payload : payloads) PacketDistributor.sendToPlayer(connection, payload);
    }

    static <T> List<T> sentToServer(Class<T> type) {
        return PacketDistributor.sentToServer().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Posts one render stage from the player's eye with a perspective of the given vertical fov. */
    static RenderLevelStageEvent render(RenderLevelStageEvent.Stage stage, float fovDegrees) {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setPosition(mc.player.getEyePosition());
        camera.setRotation(mc.player.getYRot(), mc.player.getXRot());
        Matrix4f view = new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fovDegrees),
                (float) mc.getWindow().width / mc.getWindow().height, 0.05F, mc.gameRenderer.getDepthFar());
        Frustum frustum = new Frustum(view, projection);
        frustum.prepare(camera.getPosition().x, camera.getPosition().y, camera.getPosition().z);
        PoseStack pose = new PoseStack();
        pose.last().pose().set(view);
        return NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, projection, mc.getTimer(), camera, frustum));
    }
}
