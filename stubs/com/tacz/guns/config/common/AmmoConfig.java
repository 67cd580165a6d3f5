// Stand-in for the guns mod: com.tacz.guns.config.common.AmmoConfig, members the mod calls only.
package com.tacz.guns.config.common;

import java.util.concurrent.atomic.AtomicReference;

public class AmmoConfig {
    public static final AtomicReference<Double> GLOBAL_BULLET_SPEED_MODIFIER = new AtomicReference<>(1.0);
}
