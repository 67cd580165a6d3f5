// Stand-in for Curios: top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler, members the mod calls only.
package top.theillusivec4.curios.api.type.inventory;

public interface IDynamicStackHandler {
}
