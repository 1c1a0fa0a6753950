package dev.belbero.entity;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Something that can hold a player as its victim.
 */
public interface VictimHolder {
    /** Whether this monster is currently holding the given player. */
    boolean holds(Player player);

    /** How the victim should be posed while held. */
    Pose getVictimPose();

    /** Direction the victim's head points while held. */
    Vec3 getVictimHeadDirection();
}
