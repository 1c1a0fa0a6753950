// Stand-in for Minecraft's AttributeSupplier: the default attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, AttributeInstance> instances;

    AttributeSupplier(Map<Attribute, AttributeInstance> instances) { this.instances = instances; }

    /** A fresh instance of each attribute with its default value, keyed by attribute. */
    public Map<Attribute, AttributeInstance> createInstances() {
        Map<Attribute, AttributeInstance> out = new HashMap<>();
        instances.forEach((a, i) -> out.put(a, new AttributeInstance(i.getAttribute(), i.getBaseValue())));
        return out;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance i = instances.get(attribute.value());
        if (i == null) { throw new IllegalArgumentException("Can't find attribute " + attribute); }
        return i.getValue();
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) {
            instances.put(attribute.value(), new AttributeInstance(attribute, value));
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(new HashMap<>(instances)); }
    }
}
