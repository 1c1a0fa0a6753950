package dev.belbero.entity;

import net.minecraft.world.entity.Pose;

/**
 * How the dweller holds its quarry.
 */
public enum CarryMode {
    /** Victim held lying, in the sleeping pose. */
    CRADLE(Pose.SLEEPING, true),
    /** Victim held upright, in the standing pose. */
    SHOULDERS(Pose.STANDING, false),
    /** Victim dragged lying, in the sleeping pose. */
    DRAG_ARMS(Pose.SLEEPING, true),
    /** Victim dragged lying, in the swimming pose. */
    DRAG_ANKLES(Pose.SWIMMING, true);

    /**
     * Cached once, because values() builds a new array on every call.
     */
    private static final CarryMode[] VALUES = values();

    private final Pose victimPose;
    private final boolean lying;

    CarryMode(Pose victimPose, boolean lying) {
        this.victimPose = victimPose;
        this.lying = lying;
    }

    /** The pose applied to the victim. */
    public Pose victimPose() {
        return victimPose;
    }

    /** Whether the victim is posed horizontal rather than standing upright. */
    public boolean isLying() {
        return lying;
    }

    /**
     * SHOULDERS is the only upright mode, and CRADLE lies without being a drag.
     */
    public boolean isDrag() {
        return this == DRAG_ARMS || this == DRAG_ANKLES;
    }

    public static CarryMode byId(int id) {
        // floorMod wraps any id, negatives included, into range. For example, -1 gives DRAG_ANKLES
        // and 4 gives CRADLE.
        return VALUES[Math.floorMod(id, VALUES.length)];
    }
}
