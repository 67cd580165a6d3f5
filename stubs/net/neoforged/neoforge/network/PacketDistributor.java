// Stand-in for NeoForge: net.neoforged.neoforge.network.PacketDistributor, members the mod calls only.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
