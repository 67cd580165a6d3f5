/*
 * Runs the mod's commands through the server's real dispatcher. The status command returns 1 and
 * sends six lines to an eligible player. It returns 0, still with six lines, when the player has
 * moved away from the rangefinder, and it throws for a source that is not a player. The generation
 * command sends one line of counters to an operator and rejects a plain player.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Fixture;

class CommandTest {
    @Test
    void j4StatusAnswersAPlayerWithSixLines() throws Exception {
        MinecraftServer server = Fixture.server();
        CommandDispatcher<CommandSourceStack> commands = server.getCommands().getDispatcher();
        ServerPlayer player = Fixture.player(server, "Scout", 0.5, 64, 0.5);
        // This puts a scoped gun in the main hand, sets aiming, and places a rangefinder two
        // blocks east of the player's block.
        Fixture.eligible(player);

        assertEquals(1, commands.execute("tacz_aos status", player.createCommandSourceStack()));
        assertEquals(6, player.systemMessages().size());
        assertEquals("Scope: Eligible, gun tacz:m700, scope tacz:scope_98k, slot 1, zoom 4.25",
                player.systemMessages().get(0).getString());

        player.systemMessages().clear();
        // Three hundred blocks east leaves the rangefinder far out of reach. The status code
        // becomes 0 while the first line names the missing rangefinder and the same gun.
        player.setPos(300.5, 64, 0.5);
        assertEquals(0, commands.execute("tacz_aos status", player.createCommandSourceStack()));
        assertEquals(6, player.systemMessages().size());
        assertTrue(player.systemMessages().get(0).getString().startsWith("Scope: No nearby rangefinder, gun tacz:m700"));

        // The server's own command source has no player, so status throws instead of returning a
        // code.
        assertThrows(CommandSyntaxException.class, () -> commands.execute("tacz_aos status", server.createCommandSourceStack()));
    }

    @Test
    void j5GenerationNeedsPermissionLevelTwo() throws Exception {
        MinecraftServer server = Fixture.server();
        CommandDispatcher<CommandSourceStack> commands = server.getCommands().getDispatcher();
        ServerPlayer operator = Fixture.player(server, "Operator", 0.5, 64, 0.5);
        ServerPlayer player = Fixture.player(server, "Player", 8.5, 64, 0.5);
        // Opping the profile gives Operator the permission level the generation command needs;
        // Player stays unopped.
        server.getPlayerList().op(operator.getGameProfile());

        assertEquals(1, commands.execute("tacz_aos generation", operator.createCommandSourceStack()));
        assertEquals(1, operator.systemMessages().size());
        // The message must be exactly three counts. On failure, the assertion message lists every
        // line received, for diagnosis.
        assertTrue(operator.systemMessages().get(0).getString().matches("indexed=\\d+, queued=\\d+, scans=\\d+"),
                operator.systemMessages().stream().map(Component::getString).toList().toString());
        assertThrows(CommandSyntaxException.class, () -> commands.execute("tacz_aos generation", player.createCommandSourceStack()));
        // The rejection comes from the dispatcher, so the rejected player gets no message at all.
        assertTrue(player.systemMessages().isEmpty());
    }
}
