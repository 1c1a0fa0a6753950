// Stand-in for Minecraft's Font: a fixed-width measure of text (6 GUI pixels a character).
package net.minecraft.client.gui;

public class Font {

    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }
}
