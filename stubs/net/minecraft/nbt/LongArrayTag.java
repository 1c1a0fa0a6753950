// Stand-in for Minecraft's LongArrayTag: a long array value.
package net.minecraft.nbt;

public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() { return data; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    /**
     * Gives plain list text such as [1, 2], unlike Minecraft's SNBT form.
     */
    @Override public String toString() { return java.util.Arrays.toString(data); }
}
