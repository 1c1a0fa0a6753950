// Stand-in for Simple Voice Chat's PacketEvent: a voice packet on its way, with its sender.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.Packet;

import javax.annotation.Nullable;

public interface PacketEvent<T extends Packet> extends ServerEvent {
    T getPacket();

    @Nullable
    VoicechatConnection getSenderConnection();
}
