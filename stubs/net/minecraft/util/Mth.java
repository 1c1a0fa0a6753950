// Stand-in for Minecraft's Mth: the math helpers the code uses, on java.lang.Math.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    private Mth() {}

    /**
     * Exact Math.sin and Math.cos here; Minecraft's Mth reads a 65536-entry lookup table, so
     * results differ slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return Math.min(Math.max(v, lo), hi); }
    public static double clamp(double v, double lo, double hi) { return Math.min(Math.max(v, lo), hi); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    public static float wrapDegrees(float a) {
        float r = a % 360.0F;
        return r >= 180.0F ? r - 360.0F : r < -180.0F ? r + 360.0F : r;
    }

    public static float approachDegrees(float from, float to, float step) {
        return from + clamp(wrapDegrees(to - from), -step, step);
    }

    public static double wrapDegrees(double a) {
        double r = a % 360.0;
        return r >= 180.0 ? r - 360.0 : r < -180.0 ? r + 360.0 : r;
    }
}
