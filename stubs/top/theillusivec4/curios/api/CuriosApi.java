// Stand-in for Curios: top.theillusivec4.curios.api.CuriosApi, members the mod calls only.
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Registered curio behaviours and each entity's Curios inventory, kept in plain stores. */
public class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICurioItem> getCurio(Item item) {
        return Optional.ofNullable(CURIOS.get(item));
    }

    /**
     * Empty unless setCuriosInventory, a setter that only this stub has, filled it; real Curios
     * supplies the inventory it attaches to each entity.
     */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.ofNullable(INVENTORIES.get(entity));
    }

    public static void setCuriosInventory(LivingEntity entity, ICuriosItemHandler inventory) {
        INVENTORIES.put(entity, inventory);
    }
}
