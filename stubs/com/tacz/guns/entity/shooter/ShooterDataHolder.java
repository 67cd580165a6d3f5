// Stand-in for the guns mod: com.tacz.guns.entity.shooter.ShooterDataHolder, members the mod calls only.
package com.tacz.guns.entity.shooter;

public class ShooterDataHolder {
}
