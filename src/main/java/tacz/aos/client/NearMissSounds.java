/*
 * Plays the flyby sound on the client at the world position a near-miss payload names, at the
 * payload's volume and normal pitch.
 */
package tacz.aos.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

import tacz.aos.network.NearMissPayload;
import tacz.aos.trails.FeedbackSounds;

public final class NearMissSounds {
    private NearMissSounds() {
    }

    public static void receive(NearMissPayload payload) {
        var mc = Minecraft.getInstance();
        // A payload is dropped when no world or player is loaded yet, or when it names a dimension
        // other than the one the client is in.
        if (mc.level == null || mc.player == null || !mc.level.dimension().location().equals(payload.dimension())) {
            return;
        }
        // The payload volume already follows the pass distance, so attenuation is NONE as for the
        // distant shot.
        mc.getSoundManager().play(new SimpleSoundInstance(FeedbackSounds.FLYBY.getId(),
                SoundSource.PLAYERS, payload.volume(), 1.0F, mc.level.random, false,
                0, SoundInstance.Attenuation.NONE, payload.x(), payload.y(), payload.z(), false));
    }
}
