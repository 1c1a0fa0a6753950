// Stand-in for Minecraft's StateHolder: one combination of property values; its siblings are looked up by value.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    Map<Map<Property<?>, Comparable<?>>, S> siblings;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) {
        return values.containsKey(p);
    }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) {
        Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
        key.put(p, value);
        S s = siblings.get(key);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        return s;
    }

    public <T extends Comparable<T>> S cycle(Property<T> p) {
        List<T> all = new ArrayList<>(p.getPossibleValues());
        return setValue(p, all.get((all.indexOf(getValue(p)) + 1) % all.size()));
    }

    @Override
    public String toString() {
        // Prints the map as {name=value, ...}, with comma-space separators, in the unspecified
        // order of Map.copyOf; Minecraft's StateHolder prints [name=value,...] with no spaces.
        return owner + (values.isEmpty() ? "" : values.toString());
    }
}
