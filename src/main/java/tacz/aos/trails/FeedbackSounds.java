/*
 * Registers two variable-range sound events, bullet_flyby and distant_gunshot, in the tacz_aos
 * namespace through a deferred register; register(bus) must be given the mod event bus before the
 * holders can resolve.
 */
package tacz.aos.trails;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FeedbackSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "tacz_aos");

    public static final DeferredHolder<SoundEvent, SoundEvent> FLYBY =
            SOUNDS.register("bullet_flyby", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> DISTANT_GUNSHOT =
            SOUNDS.register("distant_gunshot", SoundEvent::createVariableRangeEvent);

    private FeedbackSounds() {
    }

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
