// Stand-in for the guns mod: com.tacz.guns.config.common.AmmoConfig, members the mod calls only.
package com.tacz.guns.config.common;

public class AmmoConfig {
}
