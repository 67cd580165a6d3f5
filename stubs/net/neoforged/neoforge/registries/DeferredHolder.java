// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredHolder, filled when its register runs.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Gets its value only when DeferredRegister binds it; NeoForge's holder looks its key up in the
 * registry when read.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T>, Holder<R> {
    private final ResourceKey<R> key;
    private volatile T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @Override
    public T get() {
        T current = value;
        if (current == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return current;
    }

    @Override
    public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @SuppressWarnings("unchecked")
    void bind(R registered) { value = (T) registered; }
}
