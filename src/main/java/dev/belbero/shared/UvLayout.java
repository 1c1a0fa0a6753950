package dev.belbero.shared;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <h1>The UV contract.</h1>
 * Places every named box of the model on a 256x256 texture, packing the boxes
 * in rows from left to right.
 *
 * <p>A {@link Box} is specified in integer-pixel dimensions where {@code w} is
 * the X extent, {@code h} the Y extent and {@code d} the Z extent.  The
 * accessors below return the {@code [u, v, w, h]} rectangle of each of the six
 * faces: top and bottom side by side in the first {@code d} rows, then left,
 * front, right and back in the {@code h} rows below them.
 */
public final class UvLayout {

    /**
     * This value is both the row-width limit and the total-height limit that def() enforces.
     */
    public static final int SIZE = 256;

    /** Scale applied to the eyes. */
    public static final float EYE_SCALE = 0.5F;

    /**
     * (u, v) is the top-left of the box's footprint. For example, pelvis (w12 h6 d8) at (0,0)
     * gives top [8,0,12,8], bottom [20,0,12,8], left [0,8,8,6], front [8,8,12,6], right [20,8,8,6]
     * and back [28,8,12,6]. Its footprint is 40x14.
     */
    public record Box(String name, int u, int v, int w, int h, int d) {
        public int[] top() { return new int[]{u + d, v, w, d}; }
        public int[] bottom() { return new int[]{u + d + w, v, w, d}; }
        public int[] left() { return new int[]{u, v + d, d, h}; }
        public int[] front() { return new int[]{u + d, v + d, w, h}; }
        public int[] right() { return new int[]{u + d + w, v + d, d, h}; }
        public int[] back() { return new int[]{u + 2 * d + w, v + d, w, h}; }
        /** Width of this box's footprint on the texture (pixels). */
        public int width() { return 2 * d + 2 * w; }
        public int height() { return d + h; }
    }

    /**
     * Insertion order is kept, so all() yields boxes in placement order. Defining a name twice
     * replaces the entry, but the space of the first placement stays used.
     */
    private static final Map<String, Box> BOXES = new LinkedHashMap<>();
    /**
     * This packing state is touched only by def() during static initialisation.
     */
    private static int cursorX = 0;
    private static int cursorY = 0;
    private static int rowHeight = 0;

    static {
        // Populated in shelf-packing order; see {@link #def}.
        // ---- body ----
        def("pelvis", 12, 6, 8);
        def("hip_bone", 2, 4, 6);
        def("chest", 12, 28, 8);
        def("rib_a", 14, 2, 3);
        def("rib_b", 13, 2, 3);
        def("rib_c", 11, 2, 3);
        def("sternum", 2, 20, 1);
        def("clavicle", 18, 2, 5);
        def("scapula", 5, 9, 1);
        def("spike_a", 2, 5, 2);
        def("spike_b", 2, 4, 2);
        def("spike_c", 2, 3, 2);
        // ---- head ----
        def("neck", 4, 10, 4);
        def("neck_cord", 1, 8, 1);
        def("cranium", 12, 12, 10);
        def("brow", 13, 2, 2);
        def("muzzle", 8, 5, 4);
        def("cheek", 3, 2, 2);
        def("ear", 2, 7, 2);
        def("horn", 1, 4, 1);
        def("tooth_row", 8, 1, 1);
        def("fang", 1, 2, 1);
        def("jaw", 8, 4, 8);
        def("jaw_teeth", 7, 1, 1);
        def("chin_spike", 2, 3, 2);
        // ---- arms ----
        def("shoulder", 6, 5, 6);
        def("upper_arm", 5, 20, 5);
        def("forearm", 5, 22, 5);
        def("elbow_spike", 2, 5, 2);
        def("palm", 7, 7, 3);
        def("finger_8", 1, 8, 1);
        def("finger_7", 1, 7, 1);
        def("finger_6", 1, 6, 1);
        def("finger_5", 1, 5, 1);
        // ---- legs ----
        def("thigh", 6, 18, 6);
        def("knee_cap", 2, 3, 2);
        def("shin", 4, 20, 4);
        def("foot", 6, 2, 9);
        def("toe", 2, 2, 3);
        // ---- head details ----
        def("eye", 6, 6, 2);
        def("blood", 8, 8, 8);
    }

    /** Register the next box, starting a new row when the current one is full. */
    private static void def(String name, int w, int h, int d) {
        // The probe sits at the origin and exists only to measure the footprint before the real
        // position is known.
        Box probe = new Box(name, 0, 0, w, h, d);
        int bw = probe.width();
        int bh = probe.height();
        if (cursorX + bw > SIZE) {
            cursorX = 0;
            // The +1 leaves a one-pixel gap between rows. The +1 on cursorX does the same between
            // boxes, so hip_bone starts at x=41 after pelvis.
            cursorY += rowHeight + 1;
            rowHeight = 0;
        }
        BOXES.put(name, new Box(name, cursorX, cursorY, w, h, d));
        cursorX += bw + 1;
        rowHeight = Math.max(rowHeight, bh);
        // The check runs after placement, so the box that overflows triggers the throw. Because
        // this happens in static init, loading the class fails.
        if (cursorY + rowHeight > SIZE)
            throw new IllegalStateException("texture is full at " + name);
    }

    /**
     * Unknown names throw rather than return null.
     */
    public static Box box(String name) {
        Box b = BOXES.get(name);
        if (b == null) throw new IllegalArgumentException("unknown box " + name);
        return b;
    }

    public static Iterable<Box> all() {
        return BOXES.values();
    }

    private UvLayout() {}
}
