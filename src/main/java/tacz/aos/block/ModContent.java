/*
 * Registers the rangefinder block, its block item and the tactical collection belt item under the
 * "tacz_aos" namespace through deferred registers, and puts both items in the guns mod's "other"
 * creative tab. The static fields set up the registrations when the class loads, but nothing
 * reaches the game until register is called with the mod event bus, which attaches both registers
 * and the tab listener.
 */
package tacz.aos.block;

import com.tacz.guns.init.ModCreativeTabs;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import tacz.aos.item.TacticalCollectionBeltItem;

public final class ModContent {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("tacz_aos");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("tacz_aos");
    /**
     * Uses the wood sound set for volume, pitch, step, place, hit and fall, with the anvil's break
     * sound.
     */
    private static final SoundType RANGEFINDER_SOUND = new SoundType(
            SoundType.WOOD.getVolume(), SoundType.WOOD.getPitch(), SoundType.ANVIL.getBreakSound(),
            SoundType.WOOD.getStepSound(), SoundType.WOOD.getPlaceSound(), SoundType.WOOD.getHitSound(), SoundType.WOOD.getFallSound());
    /**
     * PushReaction.DESTROY makes pistons break the block instead of moving it, and noOcclusion
     * stops it hiding neighbouring faces.
     */
    public static final DeferredBlock<RangefinderBlock> RANGEFINDER = BLOCKS.register("rangefinder",
            () -> new RangefinderBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .sound(RANGEFINDER_SOUND)
                    .strength(2.0F, 3.0F)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * The item takes the block's registry name "rangefinder", so both share one id.
     */
    public static final DeferredItem<BlockItem> RANGEFINDER_ITEM =
            ITEMS.registerSimpleBlockItem(RANGEFINDER);
    public static final DeferredItem<TacticalCollectionBeltItem> TACTICAL_COLLECTION_BELT =
            ITEMS.register("tactical_collection_belt", () -> new TacticalCollectionBeltItem(new Item.Properties()));

    private ModContent() {
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        bus.addListener(ModContent::creative);
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only the guns mod's "other" tab gets these items, and every other tab's event is
        // ignored.
        if (event.getTabKey().equals(ModCreativeTabs.OTHER_TAB.getKey())) {
            event.accept(RANGEFINDER_ITEM);
            event.accept(TACTICAL_COLLECTION_BELT);
        }
    }
}
