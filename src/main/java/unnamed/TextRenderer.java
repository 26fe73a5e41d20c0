package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plain, outlined and boxed text.
 */
public final class TextRenderer {
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * The text in textColor over a one-pixel outline in outlineColor.
     */
    public static void drawOutlined(Graphics g, String text, int x, int y, int anchor, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A box filled with fillColor inside a border of borderColor.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int borderColor, int fillColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(borderColor);
        g.drawRect(x, y, w - 1, h - 1);
    }
}
