// Stand-in for FML's IConfigSpec: a config definition that can be loaded from its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** host-side: read the file, correct it and put its values in force. */
    void load(Path file);
}
