// Stand-in for Minecraft's ServerPlayer: a logged-in player; records what it is shown (messages, action bar,
// notify sounds, boss bars) and prints its messages as en_us text.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private boolean disconnected;
    /** host-side: system messages, chat and non-overlay client messages shown to this player. */
    public final List<Component> messages = new ArrayList<>();
    /** host-side: overlay (action bar) messages shown to this player. */
    public final List<Component> actionBar = new ArrayList<>();
    /** host-side: sounds played to this player alone (playNotifySound). */
    public final List<NotifySound> notifySounds = new ArrayList<>();
    /** host-side: the boss bars this player sees now. */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();

    /** host-side: a sound sent to one player. */
    public record NotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** The real one also takes the client's settings. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    /** host-side: the connection is closed. */
    public void disconnect() {
        disconnected = true;
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        String text = message.getString();
        if (overlay) {
            boolean same = !actionBar.isEmpty() && actionBar.get(actionBar.size() - 1).getString().equals(text);
            actionBar.add(message);
            if (!same) {
                System.out.println("[" + getGameProfile().getName() + " action bar] " + text);
            }
        } else {
            messages.add(message);
            System.out.println("[to " + getGameProfile().getName() + "] " + text);
        }
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    @Override
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        notifySounds.add(new NotifySound(sound, source, volume, pitch));
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    /** Everybody is told the death message of the damage type. */
    @Override
    public void die(DamageSource source) {
        server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        super.die(source);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, serverLevel(), server.getProfilePermissions(getGameProfile()),
                getDisplayName(), server, this);
    }

    /** host-side: the player types a chat line: ServerChatEvent, then (unless cancelled) everybody sees it. */
    public void chat(String text) {
        ServerChatEvent ev = NeoForge.EVENT_BUS.post(new ServerChatEvent(this, text, Component.literal(text)));
        if (!ev.isCanceled()) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("chat.type.text", getDisplayName(), ev.getMessage()), false);
        }
    }

    /** host-side: the player types a command (with or without the slash). */
    public void runCommand(String line) {
        server.getCommands().performPrefixedCommand(createCommandSourceStack(), line);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }
}
