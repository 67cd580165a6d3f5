/*
 * Sets up the mod's client side on the mod event bus. Client setup is passed to five rendering and
 * HUD helpers in this order, and shader registration goes to ShotTrails.
 */
package tacz.aos.client;

import java.io.IOException;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

@EventBusSubscriber(modid = "tacz_aos", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientModEvents {
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        ScopedBlockRendering.setup(event);
        ScopedOcclusion.setup(event);
        ScopedRendering.setup(event);
        ScopeRangeHud.setup(event);
        ShotTrails.setup(event);
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        ShotTrails.shaders(event);
    }
}
