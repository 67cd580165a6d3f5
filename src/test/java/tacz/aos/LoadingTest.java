/*
 * Checks what mod loading sets up: registered blocks, items and sound events, the creative tab
 * contents, the server config, network payload versions and the command tree. Fixture.load runs
 * loading first. The registries and Host's recorded tab events are then compared with the mod's
 * holders. A server is created last so that its command dispatcher can be queried.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.init.ModCreativeTabs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Fixture;
import standin.Host;
import tacz.aos.block.ModContent;
import tacz.aos.config.ServerConfig;

class LoadingTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tacz_aos", path);
    }

    @Test
    void j1LoadingRegistersContentConfigPayloadsAndCommands() throws Exception {
        Fixture.load();

        // assertSame requires the holder and the registry to hold one instance, not two equal
        // ones.
        assertSame(ModContent.RANGEFINDER.get(), BuiltInRegistries.BLOCK.get(id("rangefinder")));
        assertSame(ModContent.RANGEFINDER_ITEM.get(), BuiltInRegistries.ITEM.get(id("rangefinder")));
        assertSame(ModContent.TACTICAL_COLLECTION_BELT.get(), BuiltInRegistries.ITEM.get(id("tactical_collection_belt")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("bullet_flyby")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("distant_gunshot")));
        // Each recorded tab event must have no entries, except the guns mod's other tab, which
        // must list the rangefinder and then the belt in that order.
        Host.TABS.forEach((tab, event) -> assertEquals(tab.equals(ModCreativeTabs.OTHER_TAB.getKey())
                ? List.of(ModContent.RANGEFINDER_ITEM.get(), ModContent.TACTICAL_COLLECTION_BELT.get()) : List.of(), event.getEntries()));

        // Only the first config in the container is checked; it must be the server config built
        // from ServerConfig.SPEC.
        ModConfig config = Host.container().getConfigs().get(0);
        assertEquals(ModConfig.Type.SERVER, config.getType());
        assertSame(ServerConfig.SPEC, config.getSpec());
        // Each of these five payloads, looked up with true, must carry version 14; scope_aim,
        // looked up with false, only has to be registered.
        for (String payload : List.of("near_miss", "distant_gunshot", "shot_trails", "range", "scope_targets")) {
            assertEquals("14", PayloadRegistrar.registration(id(payload), true).version(), payload);
        }
        assertNotNull(PayloadRegistrar.registration(id("scope_aim"), false));

        MinecraftServer server = Fixture.server();
        var dispatcher = server.getCommands().getDispatcher();
        // The generation subcommand returns 1, while status is not in the command tree, so parsing
        // it throws.
        assertEquals(1, dispatcher.execute("tacz_aos generation", server.createCommandSourceStack()));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("tacz_aos status", server.createCommandSourceStack()));
    }
}
