// Stand-in for NeoForge: net.neoforged.fml.loading.FMLPaths, resolved against a settable game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    /**
     * Fixed default; NeoForge gets it at launch.
     */
    private static volatile Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }

    public static void setGameDir(Path dir) { gameDir = dir; }
}
