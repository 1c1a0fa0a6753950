// Stand-in for NeoForge's ModConfigSpec: typed values with defaults, ranges and comments, kept in a TOML file (night-config).
package net.neoforged.neoforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
        values.forEach(v -> v.spec = this);
    }

    /** host-side: reads the file (written with defaults and comments when absent), puts invalid values back to default. */
    @Override
    public void load(Path file) {
        boolean dirty = !Files.exists(file);
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            try {
                cfg.load();
            } catch (ParsingException e) {
                LOGGER.warn("Config file {} is not valid TOML, rewriting it with defaults: {}", file, e.getMessage());
                cfg.clear();
                dirty = true;
            }
            // Keys in the file that no value defines stay in it here, while NeoForge's correction
            // removes them.
            for (ConfigValue<?> v : values) {
                Object raw = cfg.get(v.path);
                Object ok = raw == null ? null : v.check.apply(raw);
                if (ok == null) {
                    if (raw != null) {
                        LOGGER.warn("Incorrect key {} in {} was corrected from {} to its default, {}.",
                                String.join(".", v.path), file.getFileName(), raw, v.defaultValue);
                    }
                    cfg.set(v.path, v.defaultValue);
                    ok = v.defaultValue;
                    dirty = true;
                }
                v.put(ok);
                dirty |= fixComment(cfg, v.path, v.comment);
            }
            for (Map.Entry<List<String>, String> e : levelComments.entrySet()) {
                dirty |= fixComment(cfg, e.getKey(), e.getValue());
            }
            if (dirty) {
                cfg.save();
            }
        }
        loaded = true;
    }

    private static boolean fixComment(CommentedFileConfig cfg, List<String> path, String comment) {
        if (comment == null || Objects.equals(comment, cfg.getComment(path))) {
            return false;
        }
        cfg.setComment(path, comment);
        return true;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                levelComments.put(List.copyOf(path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> full(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        private String withComment(String extra) {
            return comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(full(path), defaultValue, withComment(null),
                    o -> o instanceof Boolean ? (Boolean) o : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(full(path), defaultValue, withComment("Range: " + min + " ~ " + max),
                    o -> o instanceof Number n && n.doubleValue() == n.longValue()
                            && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(full(path), defaultValue, withComment("Range: " + min + " ~ " + max),
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                            ? n.doubleValue() : null));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) {
            String allowed = acceptableValues.stream().map(String::valueOf).collect(Collectors.joining(", "));
            return add(new ConfigValue<T>(full(path), defaultValue, withComment("Allowed Values: " + allowed),
                    o -> acceptableValues.contains(o) ? (T) o : null));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(full(path), defaultValue, withComment(null),
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)
                            ? (List<? extends T>) List.copyOf(l) : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), levelComments);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        /** The value as this type, or null when invalid. */
        final Function<Object, T> check;
        ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> check) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.check = check;
        }

        @SuppressWarnings("unchecked")
        void put(Object v) {
            value = (T) v;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        /** Changes the value in force (until the file is read again). */
        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, String comment, Function<Object, Boolean> check) {
            super(path, def, comment, check);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer def, String comment, Function<Object, Integer> check) {
            super(path, def, comment, check);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double def, String comment, Function<Object, Double> check) {
            super(path, def, comment, check);
        }
    }
}
