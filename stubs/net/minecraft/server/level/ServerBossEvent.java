// Stand-in for Minecraft's ServerBossEvent: a boss bar and the players it is shown to (each player records its bars).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Records each bar in the player's bossBars set, whereas Minecraft's sends boss-bar packets over
 * the player's connection.
 */
public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            player.bossBars.add(this);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.bossBars.remove(this);
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            removePlayer(p);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }
}
