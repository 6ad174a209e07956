// Stand-in for NeoForge's ModConfigSpec (NeoForge is not served by any registry): keys with a default and,
// for numbers, a range. The host hands it a parsed toml file; a missing, mistyped or out-of-range value
// falls back to the default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects values in the order the builder defines them, each keyed by the pushed sections plus
 * its key, and acceptConfig overwrites every value from the parsed config in one pass.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads every key from {@code config}, or its default where the file gives no fitting value. */
    public void acceptConfig(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) value.accept(config.get(value.path));
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The lines are dropped in this stub, while NeoForge's builder attaches them to the next
         * defined value and writes them into the config file.
         */
        public Builder comment(String... lines) { return this; }

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), defaultValue));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), defaultValue, min, max));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(sections);
            path.add(key);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() { return value; }

        void accept(Object read) { value = fits(read) ? convert(read) : defaultValue; }

        abstract boolean fits(Object read);

        abstract T convert(Object read);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }

        @Override boolean fits(Object read) { return read instanceof Boolean; }

        @Override Boolean convert(Object read) { return (Boolean) read; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override boolean fits(Object read) {
            return read instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max;
        }

        @Override Double convert(Object read) { return ((Number) read).doubleValue(); }
    }
}
