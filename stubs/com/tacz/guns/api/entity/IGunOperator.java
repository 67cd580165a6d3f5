// Stand-in for the guns mod: com.tacz.guns.api.entity.IGunOperator, members the mod calls only.
package com.tacz.guns.api.entity;

public interface IGunOperator {
}
