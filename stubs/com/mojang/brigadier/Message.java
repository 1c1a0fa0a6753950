// Stand-in for brigadier's Message: text of a command answer or error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
