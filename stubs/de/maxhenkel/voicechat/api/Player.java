// Stand-in for Simple Voice Chat's Player: wraps the game's player object.
package de.maxhenkel.voicechat.api;

public interface Player extends Entity {
    Object getPlayer();
}
