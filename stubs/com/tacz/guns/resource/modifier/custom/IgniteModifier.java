// Stand-in for the guns mod: com.tacz.guns.resource.modifier.custom.IgniteModifier, members the mod calls only.
package com.tacz.guns.resource.modifier.custom;

public class IgniteModifier {
    public static final String ID = "ignite";
}
