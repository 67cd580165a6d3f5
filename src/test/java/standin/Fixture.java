package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod loaded once per test JVM through the stand-in loader, its game directory under target/,
 * and a fresh server stand-in for each test.
 */
public final class Fixture {
    public static final Path GAME_DIR = Path.of("target", "game");

    private Fixture() {
    }

    public static void load() {
        try {
            FMLPaths.setGameDir(GAME_DIR);
            Host.load(System.getProperty("standin.side", "SERVER").equals("CLIENT") ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static MinecraftServer server() {
        load();
        return Console.startServer();
    }

    /** Writes the server config file (TOML) and reloads it, as the loader does on a change. */
    public static void config(String toml) {
        load();
        try {
            Path file = FMLPaths.CONFIGDIR.get().resolve("tacz_aos-server.toml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, toml);
            Host.reloadConfigs();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ServerPlayer player(MinecraftServer server, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name));
        player.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }
}
