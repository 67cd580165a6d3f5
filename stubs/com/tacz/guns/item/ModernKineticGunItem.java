// Stand-in for the guns mod: com.tacz.guns.item.ModernKineticGunItem, members the mod calls only.
package com.tacz.guns.item;

import net.minecraft.world.item.Item;

public class ModernKineticGunItem extends Item {
}
