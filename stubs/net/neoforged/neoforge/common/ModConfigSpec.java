// Stand-in for NeoForge's ModConfigSpec: keyed values with defaults; loading takes each valid value
// from a config and corrects a missing, mistyped or out-of-range one to its default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public void load(UnmodifiableConfig config) { for (ConfigValue<?> v : values) v.load(config.get(v.path)); }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment text is dropped here, unlike NeoForge, which keeps it for the written file.
         */
        public Builder comment(String... comment) { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.remove(path.size() - 1); return this; }
        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }
        private String key(String name) { return String.join(".", path) + (path.isEmpty() ? "" : ".") + name; }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(key(name), def)); }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(key(name), def, min, max));
        }

        public <T extends Enum<T>> EnumValue<T> defineEnum(String name, T def) { return add(new EnumValue<>(key(name), def)); }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T def;
        private final Function<Object, T> parse;
        private T value;

        ConfigValue(String path, T def, Function<Object, T> parse) { this.path = path; this.def = def; this.parse = parse; value = def; }

        /**
         * This gives the default before any load, where NeoForge throws.
         */
        public T get() { return value; }
        /**
         * This only changes the held value, unlike NeoForge, which writes it into the loaded
         * config.
         */
        public void set(T value) { this.value = value; }

        void load(Object raw) { value = Objects.requireNonNullElse(parse.apply(raw), def); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) { super(path, def, o -> o instanceof Boolean b ? b : null); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, double min, double max) {
            super(path, def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T def) {
            super(path, def, o -> { for (T c : def.getDeclaringClass().getEnumConstants()) if (c.name().equals(o)) return c; return null; });
        }
    }
}
