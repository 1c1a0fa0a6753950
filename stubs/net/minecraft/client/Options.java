// Stand-in for Minecraft's Options: the camera type, the field of view and the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {

    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    /** host-side: the vanilla attack key and those mods registered. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack));
    /** host-side: the field of view setting in degrees. */
    public double fov = 70.0;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
