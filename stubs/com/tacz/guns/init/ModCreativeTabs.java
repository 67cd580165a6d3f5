// Stand-in for the guns mod: com.tacz.guns.init.ModCreativeTabs, members the mod calls only.
package com.tacz.guns.init;

public class ModCreativeTabs {
}
