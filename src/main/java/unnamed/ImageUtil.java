package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image loading and drawing of image regions, and the 16x16 icon sheet: items, silver (28),
 * spirit (29) and the skills (30 on).
 */
public final class ImageUtil {
    public static Image skillIcons = load("/icons.png");

    public static Image load(String path) {
        return ResourceUtil.loadImage(path);
    }

    /**
     * Draws the w x h region at (sx, sy) of the image with its top-left corner at (dx, dy); an
     * anchor of 0 means top-left.
     */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy, int anchor) {
        g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, dx, dy, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
