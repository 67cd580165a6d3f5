// Stand-in for NeoForge: net.neoforged.neoforge.network.registration.PayloadRegistrar, members the mod calls only.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
