// Stand-in for the mod loader's class loader: loads the game stand-ins, the mod and its tests, applying the mod's mixins.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Child-first for every class found under the given class folders (stand-ins, mod, tests), except
 * this boot package; everything else (JDK, Mixin, the event bus, JUnit) comes from the parent.
 * Each class it defines passes through the Mixin transformer first.
 */
public final class StandInClassLoader extends ClassLoader {
    private static StandInClassLoader instance;
    private final List<Path> roots;

    private StandInClassLoader(ClassLoader parent, List<Path> roots) {
        super("standin", parent);
        this.roots = roots;
    }

    public static StandInClassLoader instance() {
        return instance;
    }

    /**
     * Boots Mixin once for the JVM with the given side ("CLIENT" or "SERVER") and returns the loader
     * over the class folders of the given classes.
     */
    public static synchronized StandInClassLoader boot(String side, Class<?>... anchors) {
        if (instance != null) return instance;
        List<Path> roots = new ArrayList<>();
        for (Class<?> anchor : anchors) {
            try {
                Path root = Path.of(anchor.getProtectionDomain().getCodeSource().getLocation().toURI());
                if (Files.isDirectory(root) && !roots.contains(root)) roots.add(root);
            } catch (Exception e) {
                throw new IllegalStateException("No class folder for " + anchor, e);
            }
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.valueOf(side));
        Mixins.addConfiguration("tacz_aos.mixins.json");
        MixinExtrasBootstrap.init();
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin did not reach its default phase", e);
        }
        instance = new StandInClassLoader(StandInClassLoader.class.getClassLoader(), roots);
        return instance;
    }

    static byte[] read(List<Path> roots, String resource) {
        for (Path root : roots) {
            Path file = root.resolve(resource);
            if (Files.isRegularFile(file)) {
                try {
                    return Files.readAllBytes(file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = name.startsWith("standin.boot.") ? null : read(roots, name.replace('.', '/') + ".class");
                if (bytes != null) {
                    bytes = StandInMixinService.transformer().transformClassBytes(name, name, bytes);
                } else if (name.startsWith("org.spongepowered.asm.synthetic.")) {
                    // Classes Mixin makes itself, such as the Args of a @ModifyArgs.
                    bytes = StandInMixinService.transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                }
                if (bytes == null) return super.loadClass(name, resolve);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected URL findResource(String name) {
        for (Path root : roots) {
            Path file = root.resolve(name);
            if (Files.exists(file)) {
                try {
                    return file.toUri().toURL();
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    @Override
    protected Enumeration<URL> findResources(String name) {
        // Gives at most one URL, from the first root that has the name. ClassLoader's contract
        // asks for every match, so getResources here yields that one URL followed by whatever the
        // parent finds.
        URL url = findResource(name);
        return url == null ? Collections.emptyEnumeration() : Collections.enumeration(List.of(url));
    }

    @Override
    public URL getResource(String name) {
        // Looks in the class folders before the parent, the reverse of ClassLoader's default
        // parent-first order.
        URL url = findResource(name);
        return url != null ? url : super.getResource(name);
    }

    static InputStream stream(String resource) {
        ClassLoader loader = instance != null ? instance : StandInClassLoader.class.getClassLoader();
        return loader.getResourceAsStream(resource);
    }
}
