package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON: the map's HUD.
 */
public class ActionMenu {
    private final MapScene scene;

    public ActionMenu(MapScene scene) {
        this.scene = scene;
    }

    public void drawIcon(Graphics g, int icon, Rect rect) {
    }
}
