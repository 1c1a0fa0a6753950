// Stand-in for Minecraft's GuiGraphics: records what the GUI fills, blits and writes instead of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {

    /** host-side: a filled rectangle, ARGB colour. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** host-side: a blitted texture region with the shader colour in force. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, float r, float g, float b, float a) {
    }

    /** host-side: a line of text as shown (en_us), at its left x. */
    public record Text(String text, int x, int y, int color) {
    }

    private final int width, height;
    private final float[] color = {1, 1, 1, 1};
    /** host-side: everything drawn, in order. */
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    /** host-side: a GUI of the given scaled size. */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public void setColor(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height, u, v, uWidth, vHeight, color[0], color[1], color[2], color[3]));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        texts.add(new Text(s, x - font.width(s) / 2, y, color));
    }

    /** host-side: all text written, one line each. */
    public String allText() {
        StringBuilder sb = new StringBuilder();
        texts.forEach(t -> sb.append(t.text()).append('\n'));
        return sb.toString();
    }
}
