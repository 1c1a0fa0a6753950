/*
 * Forwards positioned sounds played in server levels and raw chat text to MimicBank; sound events
 * from client levels are ignored.
 */
package dev.belbero.event;

import dev.belbero.util.MimicBank;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Passes positioned server-side sounds and player chat messages to
 * {@link MimicBank}.
 */
@EventBusSubscriber(modid = "belbero")
public final class MimicEvents {

    @SubscribeEvent
    public static void onSound(PlayLevelSoundEvent.AtPosition event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Passes the volume and pitch as left by earlier listeners, not the originals.
            MimicBank.onSound(level, event.getPosition(), event.getSound().value(),
                    event.getNewVolume(), event.getNewPitch());
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Passes the raw text rather than the formatted chat message.
        MimicBank.onChat(event.getPlayer(), event.getRawText());
    }

    private MimicEvents() {}
}
