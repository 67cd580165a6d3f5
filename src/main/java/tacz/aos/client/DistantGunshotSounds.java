/*
 * Plays a distant gunshot sound on the client for a server payload, at the payload's coordinates,
 * volume and pitch and with no distance fall-off. Payloads for another dimension, or that arrive
 * with no level or player, are dropped. Static fields count plays per level and game tick to cap
 * how many sound at once.
 */
package tacz.aos.client;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

import tacz.aos.network.DistantGunshotPayload;
import tacz.aos.trails.FeedbackSounds;

public final class DistantGunshotSounds {
    private static WeakReference<ClientLevel> level = new WeakReference<>(null);
    private static long tick;
    private static int count;

    private DistantGunshotSounds() {
    }

    public static void receive(DistantGunshotPayload payload) {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !mc.level.dimension().location().equals(payload.dimension())) {
            return;
        }
        // A new level or a later tick restarts the count.
        if (level.get() != mc.level || tick != mc.level.getGameTime()) {
            level = new WeakReference<>(mc.level);
            tick = mc.level.getGameTime();
            count = 0;
        }
        // At most 4 distant shots are played per tick
        if (++count > 4 || payload.volume() <= 0) {
            return;
        }
        // With Attenuation.NONE, loudness comes only from the payload volume, and relative is
        // false, so x, y and z are world coordinates.
        mc.getSoundManager().play(new SimpleSoundInstance(FeedbackSounds.DISTANT_GUNSHOT.getId(),
                SoundSource.PLAYERS, payload.volume(), payload.pitch(), mc.level.random, false,
                0, SoundInstance.Attenuation.NONE, payload.x(), payload.y(), payload.z(), false));
    }
}
