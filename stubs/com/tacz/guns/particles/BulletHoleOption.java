// Stand-in for the guns mod: com.tacz.guns.particles.BulletHoleOption, members the mod calls only.
package com.tacz.guns.particles;

public class BulletHoleOption {
}
