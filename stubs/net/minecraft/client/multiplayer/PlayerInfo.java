// Stand-in for Minecraft's PlayerInfo: a tab-list entry (profile and skin).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {

    private final GameProfile profile;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) { this.profile = profile; }

    /** No skin server here: the profile's default skin. */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }
}
