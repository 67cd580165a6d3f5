// Stand-in for the guns mod: com.tacz.guns.resource.pojo.data.gun.ExplosionData, members the mod calls only.
package com.tacz.guns.resource.pojo.data.gun;

public record ExplosionData(boolean isExplode) {
}
