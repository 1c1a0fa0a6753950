// Stand-in for Minecraft's DataFixTypes: named kinds of saved data (no data fixing is done).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, SAVED_DATA_COMMAND_STORAGE
}
