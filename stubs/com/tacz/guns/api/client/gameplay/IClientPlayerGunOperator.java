// Stand-in for the guns mod: com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator, members the mod calls only.
package com.tacz.guns.api.client.gameplay;

public interface IClientPlayerGunOperator {
}
