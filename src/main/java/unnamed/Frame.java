package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of a sprite sheet: image pieces drawn around an anchor point, and layout boxes
 * relative to that point.
 */
public final class Frame {
    private final Image[] images;
    /**
     * Each piece is {image, sx, sy, w, h, dx, dy}.
     */
    final Vector pieces = new Vector();
    final Vector boxes = new Vector();

    Frame(Image[] images) {
        this.images = images;
    }

    public void draw(Graphics g, int x, int y) {
        for (int i = 0; i < this.pieces.size(); i++) {
            int[] p = (int[]) this.pieces.elementAt(i);
            ImageUtil.drawRegion(g, this.images[p[0]], p[1], p[2], p[3], p[4], x + p[5], y + p[6], 0);
        }
    }

    public Rect rect(int i) {
        return (Rect) this.boxes.elementAt(i);
    }

    /**
     * Boxes a to b, both included, in a new array.
     */
    public Rect[] rects(int a, int b) {
        Rect[] result = new Rect[b - a + 1];
        for (int i = a; i <= b; i++) {
            result[i - a] = rect(i);
        }
        return result;
    }

    public Rect[] allRects() {
        return rects(0, this.boxes.size() - 1);
    }

    /**
     * The box around all pieces.
     */
    public Rect bounds() {
        int left = 0, top = 0, right = 0, bottom = 0;
        for (int i = 0; i < this.pieces.size(); i++) {
            int[] p = (int[]) this.pieces.elementAt(i);
            if (i == 0 || p[5] < left) {
                left = p[5];
            }
            if (i == 0 || p[6] < top) {
                top = p[6];
            }
            if (i == 0 || p[5] + p[3] > right) {
                right = p[5] + p[3];
            }
            if (i == 0 || p[6] + p[4] > bottom) {
                bottom = p[6] + p[4];
            }
        }
        return new Rect(left, top, right - left, bottom - top);
    }
}
