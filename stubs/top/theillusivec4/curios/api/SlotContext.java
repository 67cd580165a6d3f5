// Stand-in for Curios: top.theillusivec4.curios.api.SlotContext, members the mod calls only.
package top.theillusivec4.curios.api;

public class SlotContext {
}
