// Stand-in for Curios: top.theillusivec4.curios.api.SlotContext, members the mod calls only.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {
}
