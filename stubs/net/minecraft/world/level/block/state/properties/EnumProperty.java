// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.EnumProperty, members the mod calls only.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz) {
        super(name, clazz);
        values = List.of(clazz.getEnumConstants());
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz);
    }

    public List<T> getPossibleValues() { return values; }

    /**
     * Lowercases the constant's name; the game uses the enum's serialized name.
     */
    public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
