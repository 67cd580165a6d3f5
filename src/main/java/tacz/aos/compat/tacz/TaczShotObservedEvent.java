/*
 * Carries the bullet entity and the shot context of one recognized TACZ shot to event bus
 * listeners. Both values are set once in the constructor and are only read afterwards.
 */
package tacz.aos.compat.tacz;

import com.tacz.guns.entity.EntityKineticBullet;

import net.neoforged.bus.api.Event;

/** Posted for each eligible TACZ shot before local ballistics admission. */
public final class TaczShotObservedEvent extends Event {
    private final EntityKineticBullet bullet;
    private final TaczBridge.ShotContext context;

    public TaczShotObservedEvent(EntityKineticBullet bullet, TaczBridge.ShotContext context) {
        this.bullet = bullet; this.context = context;
    }

    public EntityKineticBullet bullet() { return bullet; }
    public TaczBridge.ShotContext context() { return context; }
}
