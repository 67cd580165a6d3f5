// Stand-in for the guns mod: com.tacz.guns.resource.pojo.data.gun.Ignite, members the mod calls only.
package com.tacz.guns.resource.pojo.data.gun;

public record Ignite(boolean isIgniteEntity, boolean isIgniteBlock) {
}
