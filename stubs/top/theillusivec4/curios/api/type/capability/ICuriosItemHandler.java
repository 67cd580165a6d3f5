// Stand-in for Curios: top.theillusivec4.curios.api.type.capability.ICuriosItemHandler, members the mod calls only.
package top.theillusivec4.curios.api.type.capability;

import java.util.LinkedHashMap;
import java.util.Map;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** Slot type id to that type's stacks. */
    Map<String, ICurioStacksHandler> getCurios();

    default boolean isSlotActive(String identifier, int slot) {
        ICurioStacksHandler handler = getCurios().get(identifier);
        return handler != null && handler.isActive(slot);
    }

    /** A plain inventory whose slot types are added to the map. */
    final class Simple implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return curios;
        }
    }
}
