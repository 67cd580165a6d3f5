// Stand-in for NeoForge: net.neoforged.neoforge.common.ModConfigSpec, a small config spec on night-config.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<List<String>, String> comments = new LinkedHashMap<>();
    private volatile CommentedConfig config;

    private ModConfigSpec() {
    }

    /** Loads a config; null unloads it, so values read their defaults again. */
    public void acceptConfig(CommentedConfig config) { this.config = config; }

    public boolean isCorrect(CommentedConfig config) {
        for (ConfigValue<?> value : values) if (!value.valid(config.get(value.path))) return false;
        return true;
    }

    /** Replaces missing or invalid values by their defaults and sets the comments; returns how many were replaced. */
    public int correct(CommentedConfig config) {
        int count = 0;
        for (ConfigValue<?> value : values) {
            if (!value.valid(config.get(value.path))) {
                config.set(value.path, value.defaultValue instanceof Enum<?> e ? e.name() : value.defaultValue);
                count++;
            }
            for (int i = 1; i <= value.path.size(); i++) {
                String comment = comments.get(value.path.subList(0, i));
                if (comment != null) config.setComment(value.path.subList(0, i), comment);
            }
        }
        return count;
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * A dotted name stays one key here, while NeoForge splits push and define names on dots
         * into nested paths.
         */
        public Builder push(String name) {
            current.add(name);
            takeComment(List.copyOf(current));
            return this;
        }

        public Builder pop() {
            // Popping with nothing pushed throws IndexOutOfBoundsException here, where NeoForge
            // throws IllegalArgumentException.
            current.remove(current.size() - 1);
            return this;
        }

        private void takeComment(List<String> path) {
            if (comment != null) spec.comments.put(path, comment);
            comment = null;
        }

        private <V extends ConfigValue<?>> V add(String name, V added) {
            ConfigValue<?> value = added;
            List<String> path = new ArrayList<>(current);
            path.add(name);
            value.path = List.copyOf(path);
            value.spec = spec;
            takeComment(value.path);
            spec.values.add(value);
            return added;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            // newElement is ignored here; NeoForge keeps it to create new entries in its config
            // screen.
            return add(name, new ConfigValue<List<? extends T>>(List.copyOf(defaultValue),
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator), raw -> copy((List<?>) raw)));
        }

        @SuppressWarnings("unchecked")
        private static <T> List<? extends T> copy(List<?> raw) { return (List<? extends T>) List.copyOf(raw); }

        public ModConfigSpec build() { return spec; }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final Function<Object, T> converter;
        private List<String> path;
        private ModConfigSpec spec;

        ConfigValue(T defaultValue, Predicate<Object> validator, Function<Object, T> converter) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.converter = converter;
        }

        boolean valid(Object raw) { return raw != null && validator.test(raw); }

        /** The loaded value, or the default when no config is loaded or the loaded value is invalid. */
        public T get() {
            // Reads the loaded config on every call, while NeoForge caches the value until the
            // config reloads.
            CommentedConfig loaded = spec == null ? null : spec.config;
            Object raw = loaded == null ? null : loaded.get(path);
            return valid(raw) ? converter.apply(raw) : defaultValue;
        }
    }

    private static boolean integral(Object raw) {
        return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, raw -> raw instanceof Boolean, raw -> (Boolean) raw); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, raw -> integral(raw) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max,
                    raw -> ((Number) raw).intValue());
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, long min, long max) {
            super(defaultValue, raw -> integral(raw) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max,
                    raw -> ((Number) raw).longValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    raw -> ((Number) raw).doubleValue());
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) {
            super(defaultValue, raw -> parse(defaultValue.getDeclaringClass(), raw) != null,
                    raw -> parse(defaultValue.getDeclaringClass(), raw));
        }

        private static <E extends Enum<E>> E parse(Class<E> type, Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (raw instanceof String name)
                for (E constant : type.getEnumConstants()) if (constant.name().equalsIgnoreCase(name)) return constant;
            return null;
        }
    }
}
