// Stand-in for Minecraft's Direction: the six block faces.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.RandomSource;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int dx;
    private final int dy;
    private final int dz;
    private final int data2d;

    Direction(int dx, int dy, int dz, int data2d) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.data2d = data2d;
    }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public Direction getOpposite() { return values()[ordinal() ^ 1]; }
    /**
     * DOWN and UP give SOUTH here, where the game throws IllegalStateException for a vertical
     * direction.
     */
    public Direction getClockWise() { return from2DDataValue(data2d + 1); }
    /**
     * DOWN and UP give NORTH here; the game throws instead.
     */
    public Direction getCounterClockWise() { return from2DDataValue(data2d + 3); }

    public static Direction from2DDataValue(int i) {
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[Math.floorMod(i, 4)];
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5));
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        for (Direction d : values()) {
            if (x * d.dx + y * d.dy + z * d.dz > x * best.dx + y * best.dy + z * best.dz) best = d;
        }
        return best;
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        public Direction getRandomDirection(RandomSource r) {
            return faces.get(r.nextInt(faces.size()));
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
