// Stand-in for Minecraft's LocalPlayer: the client's own player, bound to the host's logged-in ServerPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {

    public final Minecraft minecraft;
    /** host-side: the look last exchanged with the server. */
    public float syncedYRot = Float.NaN, syncedXRot = Float.NaN;

    /** host-side: created by the integrated client for its bound player. */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }
}
