// Stand-in for Simple Voice Chat's MicrophonePacket: one Opus frame from a microphone.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket extends Packet {
    /** The Opus data; empty at the end of a transmission. */
    byte[] getOpusEncodedData();

    boolean isWhispering();
}
