// Stand-in for Minecraft's KeyMapping: a named key binding that counts the clicks the host presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
    }

    /** host-side: the player presses the key once. */
    public void press() { clickCount++; }

    /** host-side: forget unconsumed clicks. */
    public void release() { clickCount = 0; }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The bound key's name: the character of a printable key, else its translation key. */
    public Component getTranslatedKeyMessage() {
        if (type == InputConstants.Type.MOUSE) {
            return Component.translatable(key == 0 ? "key.mouse.left" : key == 1 ? "key.mouse.right" : "key.mouse.middle");
        }
        return key > 32 && key < 97 ? Component.literal(String.valueOf((char) key)) : Component.translatable(name);
    }
}
