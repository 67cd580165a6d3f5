// Stand-in for Minecraft: net.minecraft.server.packs.resources.ResourceProvider, opens a resource by location.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    InputStream open(ResourceLocation location) throws IOException;

    /** Reads assets/<namespace>/<path> through the class loader, as the packs on the class path would. */
    static ResourceProvider fromClassLoader(ClassLoader loader) {
        return location -> {
            InputStream in = loader.getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
            if (in == null) throw new FileNotFoundException(location.toString());
            return in;
        };
    }
}
