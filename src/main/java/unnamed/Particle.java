package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: a particle.
 */
public class Particle {
    public void init(int x, int y, int variant) {
    }

    public void paint(Graphics g) {
    }
}
