// Stand-in for Minecraft's DefaultPlayerSkin: one of the default skins, picked by the player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {

    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    public static PlayerSkin get(UUID uuid) {
        int i = Math.floorMod(uuid.hashCode(), NAMES.length * 2);
        boolean slim = i < NAMES.length;
        String path = "textures/entity/player/" + (slim ? "slim/" : "wide/") + NAMES[i % NAMES.length] + ".png";
        return new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", path),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }

    private DefaultPlayerSkin() {
    }
}
