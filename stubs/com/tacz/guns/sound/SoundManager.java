// Stand-in for the guns mod: com.tacz.guns.sound.SoundManager, members the mod calls only.
package com.tacz.guns.sound;

import com.tacz.guns.network.message.ServerMessageSound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public class SoundManager {
    public static final String SHOOT_3P_SOUND = "shoot_3p";
    public static final String SILENCE_3P_SOUND = "silence_3p";

    /** Sends the sound to every other player in the source's level within the distance. */
    public static void sendSoundToNearby(LivingEntity source, int distance, ResourceLocation gunId,
            ResourceLocation gunDisplayId, String soundName, float volume, float pitch) {
        if (!(source.level() instanceof ServerLevel level)) return;
        ServerMessageSound message = new ServerMessageSound(source.getId(), gunId, gunDisplayId, soundName, volume, pitch, distance);
        for (ServerPlayer player : level.players()) {
            if (player != source && player.distanceToSqr(source) < (double) distance * distance) {
                PacketDistributor.sendToPlayer(player, message);
            }
        }
    }
}
