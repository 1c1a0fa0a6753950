// Stand-in for NeoForge's EffectCure: a named way of curing a mob effect (milk, honey...).
package net.neoforged.neoforge.common;

public final class EffectCure {
    private final String name;

    private EffectCure(String name) {
        this.name = name;
    }

    public static EffectCure get(String name) {
        return new EffectCure(name);
    }

    public String name() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EffectCure c && c.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
