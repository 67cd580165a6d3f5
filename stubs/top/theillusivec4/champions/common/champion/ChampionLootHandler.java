// Stand-in for Champions: top.theillusivec4.champions.common.champion.ChampionLootHandler, members the mod calls only.
package top.theillusivec4.champions.common.champion;

public class ChampionLootHandler {
}
