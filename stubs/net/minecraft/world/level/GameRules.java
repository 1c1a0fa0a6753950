// Stand-in for Minecraft's GameRules: the rules the stand-in host reads, with the vanilla defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/**
 * Only randomTickSpeed and doDaylightCycle are defined here.
 */
public class GameRules {
    public static final Key<IntegerValue> RULE_RANDOMTICKING = new Key<>("randomTickSpeed", 3, true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", 1, false);
    private final Map<Key<?>, Value> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.isInt ? new IntegerValue(k.def) : new BooleanValue(k.def));
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }
    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public record Key<T extends Value>(String id, int def, boolean isInt) {
        public String getId() { return id; }
    }

    public abstract static class Value {
        int value;

        Value(int value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends Value {
        BooleanValue(int v) { super(v); }
        public boolean get() { return value != 0; }
        /**
         * The server argument is ignored here and in IntegerValue.set. Minecraft's set also runs
         * the rule's change callback with it.
         */
        public void set(boolean v, @Nullable MinecraftServer server) { value = v ? 1 : 0; }
    }

    public static class IntegerValue extends Value {
        IntegerValue(int v) { super(v); }
        public int get() { return value; }
        public void set(int v, @Nullable MinecraftServer server) { value = v; }
    }
}
