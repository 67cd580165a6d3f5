// Stand-in for the guns mod: com.tacz.guns.api.GunProperties, members the mod calls only.
package com.tacz.guns.api;

public class GunProperties {
    public static final String AMMO_SPEED = "ammo_speed";
}
