// Stand-in for Simple Voice Chat's VoicechatServerStartedEvent: the voice chat server is up.
package de.maxhenkel.voicechat.api.events;

public interface VoicechatServerStartedEvent extends ServerEvent {
}
