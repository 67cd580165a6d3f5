// Stand-in for NeoForge: net.neoforged.fml.loading.FMLPaths, members the mod calls only.
package net.neoforged.fml.loading;

public class FMLPaths {
}
