// Stand-in for Simple Voice Chat's Entity: an entity as the voice chat API shows it.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Entity {
    UUID getUuid();
}
