// Stand-in for Minecraft: net.minecraft.server.level.ServerEntity, members the mod calls only.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.bundle.PacketAndPayloadAcceptor;

public class ServerEntity {
    private final Entity entity;
    private Vec3 sentPosition;
    private float sentYRot;
    private float sentXRot;

    public ServerEntity(ServerLevel level, Entity entity) {
        this.entity = entity;
        this.sentPosition = entity.position();
    }

    public void sendChanges() {
        if (!entity.position().equals(sentPosition) || entity.getYRot() != sentYRot || entity.getXRot() != sentXRot) {
            sentPosition = entity.position();
            sentYRot = entity.getYRot();
            sentXRot = entity.getXRot();
        }
    }

    /**
     * Sends nothing here, so pairing delivers an empty bundle; the game sends the spawn packet and
     * entity data.
     */
    public void sendPairingData(ServerPlayer player, PacketAndPayloadAcceptor<ClientGamePacketListener> acceptor) {
    }

    public void addPairing(ServerPlayer player) {
        List<Packet<? super ClientGamePacketListener>> packets = new ArrayList<>();
        sendPairingData(player, new PacketAndPayloadAcceptor<>(packets::add));
        player.connection.send(new ClientboundBundlePacket(packets));
    }

    public void removePairing(ServerPlayer player) {
    }
}
