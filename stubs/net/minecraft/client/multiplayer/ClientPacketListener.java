// Stand-in for Minecraft's ClientPacketListener: the client's connection; here only the tab list, read from the server.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {

    private final MinecraftServer server;
    private final Map<UUID, PlayerInfo> infos = new HashMap<>();

    /** host-side: the connection of the integrated client to that server. */
    public ClientPacketListener(MinecraftServer server) { this.server = server; }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getUUID().equals(id)) {
                return infos.computeIfAbsent(id, k -> new PlayerInfo(p.getGameProfile(), false));
            }
        }
        return null;
    }
}
