// Stand-in for the dedicated server's start and console: loads the mod, starts the server stand-in and runs typed commands.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class Console {
    private Console() {
    }

    /** A server with an overworld, the server configs loaded and its commands registered by the loaded mods. */
    public static MinecraftServer startServer() {
        Host.loadConfigs();
        MinecraftServer server = new MinecraftServer();
        // Only the overworld is made here, where a dedicated server also makes the Nether and the
        // End.
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, 0L));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    public static void run() throws Exception {
        Host.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = startServer();
        Host.LOADED.forEach(line -> System.out.println("Loaded " + line));
        for (var registry : java.util.List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.SOUND_EVENT)) {
            registry.keySet().stream().filter(id -> id.getNamespace().equals("tacz_aos"))
                    .forEach(id -> System.out.println("Registered " + registry.key().location().getPath() + " " + id));
        }
        System.out.println("Server started; type a command (for example: tacz_aos generation), end with Ctrl-D.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            int result = server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.strip());
            System.out.println("[" + line.strip() + "] returned " + result);
        }
    }
}
