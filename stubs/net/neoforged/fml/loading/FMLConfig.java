// Stand-in for NeoForge: net.neoforged.fml.loading.FMLConfig, members the mod calls only.
package net.neoforged.fml.loading;

public class FMLConfig {
    public static String defaultConfigPath() { return "defaultconfigs"; }
}
