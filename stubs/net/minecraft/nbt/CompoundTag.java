// Stand-in for Minecraft's CompoundTag: named values (numbers, strings, long arrays, compounds) in a map.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /** Values: Byte, Integer, Long, Float, Double, String, UUID, LongArrayTag or CompoundTag. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public String toString() { return values.toString(); }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof Tag t ? t.copy() : v));
        return c;
    }

    public void put(String key, Tag tag) { values.put(key, tag); }
    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> getAllKeys() { return values.keySet(); }

    public void putBoolean(String k, boolean v) { values.put(k, (byte) (v ? 1 : 0)); }
    public void putInt(String k, int v) { values.put(k, v); }
    public void putLong(String k, long v) { values.put(k, v); }
    public void putFloat(String k, float v) { values.put(k, v); }
    public void putDouble(String k, double v) { values.put(k, v); }
    public void putString(String k, String v) { values.put(k, v); }
    /**
     * A UUID is kept as the object itself, where the game stores four ints; hasUUID and getUUID
     * match only this form.
     */
    public void putUUID(String k, UUID v) { values.put(k, v); }

    /**
     * Number.intValue truncates, so a stored float -1.5 reads as -1 through getInt, where the
     * game's numeric tags floor it to -2.
     */
    private Number num(String k) { return values.get(k) instanceof Number n ? n : 0; }
    public boolean getBoolean(String k) { return num(k).intValue() != 0; }
    public int getInt(String k) { return num(k).intValue(); }
    public long getLong(String k) { return num(k).longValue(); }
    public float getFloat(String k) { return num(k).floatValue(); }
    public double getDouble(String k) { return num(k).doubleValue(); }
    public String getString(String k) { return values.get(k) instanceof String s ? s : ""; }
    public boolean hasUUID(String k) { return values.get(k) instanceof UUID; }
    public UUID getUUID(String k) { return (UUID) values.get(k); }
    public long[] getLongArray(String k) { return values.get(k) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0]; }
    public CompoundTag getCompound(String k) { return values.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
