// Stand-in for the mod loader (FML): loads the mod the way the loader would, on one side, once per JVM.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.tacz.guns.init.ModCreativeTabs;
import com.tacz.guns.network.message.ServerMessageSound;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Host {
    public static final IEventBus MOD_BUS = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public static final Map<ResourceKey<CreativeModeTab>, BuildCreativeModeTabContentsEvent> TABS = new LinkedHashMap<>();
    public static final List<String> LOADED = new ArrayList<>();
    /** The RegisterShadersEvent posted on a client load, with the shaders registered on it. */
    public static RegisterShadersEvent shaders;
    private static final String MOD = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(net.neoforged.fml.common.EventBusSubscriber.class);
    private static ModContainer container;
    private static Dist side;

    private Host() {
    }

    public static ModContainer container() {
        return container;
    }

    /**
     * Constructs the mod, registers its subscribers, fills the registries, runs common setup,
     * payload registration and, on the client, client setup and shaders.
     */
    public static synchronized void load(Dist dist) throws Exception {
        if (side != null) {
            if (side != dist) throw new IllegalStateException("Already loaded for " + side);
            return;
        }
        side = dist;
        Path root = Path.of(Host.class.getClassLoader().getResource("tacz_aos.mixins.json").toURI()).getParent();
        List<ClassNode> annotated = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null) annotated.add(node);
            }
        }
        ClassLoader loader = Host.class.getClassLoader();
        for (ClassNode node : annotated) {
            AnnotationNode mod = annotation(node, MOD);
            if (mod == null) continue;
            container = new ModContainer((String) value(mod, "value"));
            // Only a constructor taking exactly (IEventBus, ModContainer) is used; FML matches any
            // constructor whose parameters are drawn from the mod bus, the container and the Dist.
            Class.forName(node.name.replace('/', '.'), true, loader)
                    .getConstructor(IEventBus.class, ModContainer.class).newInstance(MOD_BUS, container);
            LOADED.add("mod " + container.getModId() + " (" + node.name.replace('/', '.') + ")");
        }
        for (ClassNode node : annotated) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            if (subscriber == null || !forSide(subscriber, dist)) continue;
            Class<?> type = Class.forName(node.name.replace('/', '.'), true, loader);
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
                listen(method, subscribe);
            }
            LOADED.add("subscriber " + type.getName());
        }
        // RegisterEvent goes out for these four registries only, where NeoForge posts one for
        // every registry.
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.BLOCK.key(), BuiltInRegistries.BLOCK));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.ITEM.key(), BuiltInRegistries.ITEM));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.SOUND_EVENT.key(), BuiltInRegistries.SOUND_EVENT));
        MOD_BUS.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE.key(), BuiltInRegistries.ENTITY_TYPE));
        ResourceKey<CreativeModeTab> combat = ResourceKey.create(ResourceKey.createRegistryKey(ModCreativeTabs.OTHER_TAB.getKey().registry()),
                ResourceLocation.fromNamespaceAndPath("minecraft", "combat"));
        for (ResourceKey<CreativeModeTab> tab : List.of(ModCreativeTabs.OTHER_TAB.getKey(), combat)) {
            // Contents events are posted once here, for these two tabs only; NeoForge posts one
            // for each tab each time tab contents are built.
            TABS.put(tab, MOD_BUS.post(new BuildCreativeModeTabContentsEvent(tab)));
        }
        for (ModConfig config : container.getConfigs()) LOADED.add(config.getType() + " config " + config.getFileName());
        setup(new FMLCommonSetupEvent());
        // The guns mod, loaded beside this mod, registers its own payloads on the same event; of
        // them only its sound message is sent by this mod (its client plays nothing here).
        MOD_BUS.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToClient(ServerMessageSound.TYPE, ServerMessageSound.STREAM_CODEC, (payload, context) -> { }));
        MOD_BUS.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            setup(new FMLClientSetupEvent());
            // Posted once at load; NeoForge posts it each time the client reloads its shaders.
            shaders = MOD_BUS.post(new RegisterShadersEvent(ResourceProvider.fromClassLoader(loader)));
        }
    }

    /**
     * Reads the config's file from config/ (an empty config when it is missing), corrects it
     * against the spec and hands it to the spec, as the loader does before posting its events.
     */
    public static ModConfig read(ModConfig config) throws IOException {
        Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
        // A missing file is corrected in memory only and nothing is written back, where FML writes
        // the file with the corrected or default values.
        CommentedConfig data = Files.exists(file)
                ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR)
                : TomlFormat.newConfig();
        config.getSpec().correct(data);
        config.getSpec().acceptConfig(data);
        return config;
    }

    /** Loads the configs from config/, as the loader does for server configs when the server starts. */
    public static void loadConfigs() {
        try {
            // Every config of the mod is read from config/ whatever its type; FML reads server
            // configs from the world's serverconfig folder.
            for (ModConfig config : container.getConfigs()) MOD_BUS.post(new ModConfigEvent.Loading(read(config)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void reloadConfigs() throws IOException {
        for (ModConfig config : container.getConfigs()) MOD_BUS.post(new ModConfigEvent.Reloading(read(config)));
    }

    public static void unloadConfigs() {
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().acceptConfig(null);
            MOD_BUS.post(new ModConfigEvent.Unloading(config));
        }
    }

    private static void setup(ParallelDispatchEvent event) {
        // Listeners run one after another on the calling thread, then the queued work; FML
        // dispatches this event to the mods in parallel.
        MOD_BUS.post(event);
        event.runEnqueuedWork();
    }

    @SuppressWarnings("unchecked")
    private static void listen(Method method, SubscribeEvent subscribe) {
        Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
        IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? MOD_BUS : NeoForge.EVENT_BUS;
        method.setAccessible(true);
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), (Class<Event>) type, event -> {
            try {
                method.invoke(null, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Listener " + method + " failed", e.getCause() != null ? e.getCause() : e);
            }
        });
    }

    private static AnnotationNode annotation(ClassNode node, String descriptor) {
        for (AnnotationNode annotation : node.visibleAnnotations) {
            if (annotation.desc.equals(descriptor)) return annotation;
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }

    /** A subscriber without sides listens on both. */
    private static boolean forSide(AnnotationNode subscriber, Dist dist) {
        Object sides = value(subscriber, "value");
        if (sides == null) return true;
        for (Object side : (List<?>) sides) {
            if (((String[]) side)[1].equals(dist.name())) return true;
        }
        return false;
    }

    static InputStream resource(String name) {
        return Host.class.getClassLoader().getResourceAsStream(name);
    }
}
