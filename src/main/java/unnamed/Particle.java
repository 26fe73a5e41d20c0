package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A mote of the full-screen overlay, in screen pixels. Each paint moves it up and sways it; past
 * the top it starts again from the bottom. Variant 0 is white and slow, 1 gold and faster.
 */
public class Particle {
    private int x;
    private int y;
    private int variant;

    public void init(int x, int y, int variant) {
        this.x = x;
        this.y = y;
        this.variant = variant;
    }

    public void paint(Graphics g) {
        this.y -= 1 + this.variant;
        this.x += (this.y >> 4) % 2 == 0 ? 1 : -1;
        if (this.y < 0) {
            this.y = GameConfig.screenHeight;
        }
        g.setColor(this.variant == 0 ? 0xffffff : 0xffd040);
        g.fillRect(this.x, this.y, 2, 2);
    }
}
