// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundBundlePacket, members the mod calls only.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * Keeps the bundled packets but, unlike the game's bundle, offers no subPackets() getter to read
 * them back.
 */
public class ClientboundBundlePacket implements Packet<ClientGamePacketListener> {
    private final List<Packet<? super ClientGamePacketListener>> packets = new ArrayList<>();

    public ClientboundBundlePacket(Iterable<Packet<? super ClientGamePacketListener>> packets) {
        packets.forEach(this.packets::add);
    }

}
