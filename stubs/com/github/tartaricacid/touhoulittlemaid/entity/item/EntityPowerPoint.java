// Stand-in for Touhou Little Maid: com.github.tartaricacid.touhoulittlemaid.entity.item.EntityPowerPoint, members the mod calls only.
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.world.entity.Entity;

public class EntityPowerPoint extends Entity {
}
