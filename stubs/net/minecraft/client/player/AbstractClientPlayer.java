// Stand-in for Minecraft's AbstractClientPlayer: a player on the client, with its skin from the tab list.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    public PlayerSkin getSkin() {
        Minecraft mc = Minecraft.getInstance();
        PlayerInfo info = mc == null || mc.getConnection() == null ? null
                : mc.getConnection().getPlayerInfo(getUUID());
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(getUUID());
    }

    /**
     * Both modes are fixed to false in this stub, unlike Minecraft, which reads the game mode from
     * the player's tab-list entry.
     */
    @Override
    public boolean isSpectator() { return false; }

    @Override
    public boolean isCreative() { return false; }
}
