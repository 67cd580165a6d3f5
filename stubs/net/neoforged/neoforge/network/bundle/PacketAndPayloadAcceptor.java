// Stand-in for NeoForge: net.neoforged.neoforge.network.bundle.PacketAndPayloadAcceptor, members the mod calls only.
package net.neoforged.neoforge.network.bundle;

public class PacketAndPayloadAcceptor<L> {
}
