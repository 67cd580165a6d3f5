// Stand-in for the guns mod: com.tacz.guns.resource.index.CommonGunIndex, members the mod calls only.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.BulletData;

import org.luaj.vm2.LuaTable;

public class CommonGunIndex {
    private final BulletData bulletData;
    private final LuaTable script;

    public CommonGunIndex(BulletData bulletData, LuaTable script) {
        this.bulletData = bulletData;
        this.script = script;
    }

    public BulletData getBulletData() {
        return bulletData;
    }

    public LuaTable getScript() {
        return script;
    }
}
