// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayer, members the mod calls only.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final List<Component> systemMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /**
     * Messages are kept in a list here instead of being sent to the client.
     */
    @Override
    public void sendSystemMessage(Component message) { systemMessages.add(message); }

    public List<Component> systemMessages() { return systemMessages; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, serverLevel(), server.getProfilePermissions(getGameProfile()), this);
    }

    @Override
    public void die(DamageSource source) {
        // Broadcast without checking the showDeathMessages game rule or team visibility, as the
        // game does.
        if (!dead) server.getPlayerList().broadcastSystemMessage(getCombatTracker().getDeathMessage(), false);
        super.die(source);
    }
}
