// Stand-in for Minecraft's HolderLookup: only the Provider type that saved data passes along.
package net.minecraft.core;

public interface HolderLookup {
    /** What the game passes to load and save code; the stand-in's one is its RegistryAccess. */
    interface Provider {
    }
}
