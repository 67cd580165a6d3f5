/*
 * Gives read access to the client level's private list of ticking entities.
 */
package tacz.aos.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.entity.EntityTickList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientLevel.class)
public interface ClientEntityTickingAccessor {
    @Accessor("tickingEntities")
    EntityTickList tacz_aos$tickingEntities();
}
