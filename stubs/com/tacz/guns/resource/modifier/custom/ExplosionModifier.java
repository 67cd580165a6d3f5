// Stand-in for the guns mod: com.tacz.guns.resource.modifier.custom.ExplosionModifier, members the mod calls only.
package com.tacz.guns.resource.modifier.custom;

public class ExplosionModifier {
    public static final String ID = "explosion";
}
