// Stand-in for the guns mod: com.tacz.guns.util.EntityUtil, members the mod calls only.
package com.tacz.guns.util;

public class EntityUtil {
}
