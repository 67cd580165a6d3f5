// Stand-in for Touhou Little Maid: com.github.tartaricacid.touhoulittlemaid.entity.monster.IHasPowerPoint, members the mod calls only.
package com.github.tartaricacid.touhoulittlemaid.entity.monster;

public interface IHasPowerPoint {
}
