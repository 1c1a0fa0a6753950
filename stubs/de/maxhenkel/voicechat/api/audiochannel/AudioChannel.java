// Stand-in for Simple Voice Chat's AudioChannel: a channel audio is sent through, with a listener filter.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;

import java.util.function.Predicate;

public interface AudioChannel {
    void setFilter(Predicate<ServerPlayer> filter);
}
