// Stand-in for Minecraft's FluidState: fluids are not simulated, so every block holds the empty one.
package net.minecraft.world.level.material;

public final class FluidState {
    /** host-side: the one fluid state there is (Fluids.EMPTY's in the game). */
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {}

    public boolean isEmpty() {
        return true;
    }

    public int getAmount() {
        return 0;
    }
}
