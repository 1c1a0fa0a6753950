// Stand-in for Minecraft's NBT Tag: a value that CompoundTag holds and NbtIo writes.
package net.minecraft.nbt;

public interface Tag extends java.io.Serializable {
    byte TAG_LONG_ARRAY = 12;
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}
