// Stand-in for NeoForge's Dist: which side of the game this JVM runs.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
