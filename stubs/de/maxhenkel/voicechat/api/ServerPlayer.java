// Stand-in for Simple Voice Chat's ServerPlayer: a player on the server.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer extends Player {
}
