// Stand-in for the guns mod: com.tacz.guns.api.item.IGun, members the mod calls only.
package com.tacz.guns.api.item;

public interface IGun {
}
