// Stand-in for NeoForge's IKeyConflictContext: when a key mapping is active (always in game here).
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
