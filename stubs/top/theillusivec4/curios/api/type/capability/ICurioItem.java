// Stand-in for Curios: top.theillusivec4.curios.api.type.capability.ICurioItem, members the mod calls only.
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {
}
