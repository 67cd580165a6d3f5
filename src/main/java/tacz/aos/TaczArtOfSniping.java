/*
 * Wires the mod into NeoForge when the mod is constructed. Content and sounds are registered on
 * the mod bus, and a server-side TOML config is declared there. Listeners for config load, reload
 * and unload, common setup and payload registration also go on the mod bus. The long-lived
 * handlers for ballistics, delayed gunshots, generated chunks, scope tracking and commands go on
 * the game bus. Common setup then queues main-thread work that turns on the Curios belt
 * integration only when that mod is present, and makes sure the server config file exists.
 */
package tacz.aos;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import tacz.aos.ballistics.ScopedBallistics;
import tacz.aos.block.ModContent;
import tacz.aos.command.SnipingCommand;
import tacz.aos.compat.curios.CuriosBeltCompat;
import tacz.aos.compat.tacz.TaczEvents;
import tacz.aos.config.ConfigFileBootstrap;
import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeNetworking;
import tacz.aos.scoping.ScopeActivity;
import tacz.aos.scoping.ScopeSubscriptions;
import tacz.aos.scoping.ScopeViews;
import tacz.aos.terrain.GeneratedChunks;
import tacz.aos.trails.DelayedGunshots;
import tacz.aos.trails.FeedbackSounds;

/**
 * Mod entry point for TACZ: Art of Sniping. Registers content, the server
 * config, networking and the game event handlers.
 */
@Mod(TaczArtOfSniping.MOD_ID)
public final class TaczArtOfSniping {
    public static final String MOD_ID = "tacz_aos";

    public static final Logger LOGGER = LogUtils.getLogger();

    public TaczArtOfSniping(IEventBus modEventBus, ModContainer container) {
        ModContent.register(modEventBus);
        FeedbackSounds.register(modEventBus);
        // This file name must match the one named in the error logged during common setup.
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC, MOD_ID + "-server.toml");

        modEventBus.addListener(ServerConfig::onLoad);
        modEventBus.addListener(ServerConfig::onReload);
        modEventBus.addListener(ServerConfig::onUnload);
        modEventBus.addListener(this::commonSetup);
        // Payload types are registered through a mod-bus event, so the listener has to be added
        // here, during construction, before that event fires.
        modEventBus.addListener(ScopeNetworking::register);

        // TaczEvents and SnipingCommand get fresh instances; the other handlers are shared
        // singletons that the rest of the mod also reaches through INSTANCE.
        NeoForge.EVENT_BUS.register(new TaczEvents());
        NeoForge.EVENT_BUS.register(ScopedBallistics.INSTANCE);
        NeoForge.EVENT_BUS.register(DelayedGunshots.INSTANCE);
        NeoForge.EVENT_BUS.register(GeneratedChunks.INSTANCE);
        NeoForge.EVENT_BUS.register(ScopeActivity.INSTANCE);
        NeoForge.EVENT_BUS.register(ScopeSubscriptions.INSTANCE);
        NeoForge.EVENT_BUS.register(ScopeViews.INSTANCE);
        NeoForge.EVENT_BUS.register(new SnipingCommand());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the body on the main thread after the parallel setup phase.
        event.enqueueWork(() -> {
            // Curios is optional.
            if (ModList.get().isLoaded("curios")) {
                CuriosBeltCompat.register();
            }

            // Create the server config file from the defaults if it is missing.
            Path directory = FMLPaths.CONFIGDIR.get();
            // The defaults directory is FML's configured default-config path, resolved against the
            // game directory rather than the config directory.
            Path defaults = FMLPaths.GAMEDIR.get().resolve(FMLConfig.defaultConfigPath());
            try {
                ConfigFileBootstrap.ensureExists(directory, defaults);
            } catch (IOException exception) {
                LOGGER.error("Could not create config file {}", directory.resolve(TaczArtOfSniping.MOD_ID + "-server.toml"), exception);
            }
        });
        // Logged as soon as the work is queued, which can be before the queued work has run.
        LOGGER.info("TACZ: Art of Sniping initialized");
    }
}
