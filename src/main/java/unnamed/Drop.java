package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a monster dropped: money (金钱), spirit (心法), experience (经验) or an item. It
 * springs up and bounces to rest (the map scene moves it; positions and speeds in thousandths of
 * a pixel, height in pixels), then flies to its target, the hero, once he is within 120 pixels and
 * is picked up within 16.
 */
public class Drop extends Actor {
    public boolean consumed;
    public Item item;
    public boolean finished;
    public int height;
    public int velocityZ = 12;
    public int gravity = -4;
    public int fixedX;
    public int fixedY;
    public int velocityX;
    public int velocityY;
    public Actor target;

    public Drop(Item item, int x, int y, Actor target) {
        this.typeId = OTHER;
        this.solid = false;
        this.item = item;
        this.target = target;
        moveTo(x, y);
        this.fixedX = x * 1000;
        this.fixedY = y * 1000;
        this.velocityX = ResourceUtil.randomSigned(1500);
        this.velocityY = ResourceUtil.randomSigned(1000);
    }

    public boolean isWithin(Actor other, int distance) {
        int dx = other.posX - this.posX, dy = other.posY - this.posY;
        return dx * dx + dy * dy <= distance * distance;
    }

    /**
     * The squared sine of the bearing from (x2, y2) to (x1, y1) off the vertical, in millionths,
     * the scale of Trig.tableX squared; the map scene compares the two to aim the drop.
     */
    public static int sineSquared(int x1, int y1, int x2, int y2) {
        long dx = x1 - x2, dy = y1 - y2;
        return dx == 0 && dy == 0 ? 0 : (int) (dx * dx * 1000000 / (dx * dx + dy * dy));
    }

    /**
     * A picked-up drop leaves the map's list; the map scene moves the others.
     */
    public void update(SaveSlots map) {
        if (this.consumed) {
            map.objects.remove(this);
        }
    }

    void paint(Graphics g, int cameraX, int cameraY) {
        if (!this.consumed) {
            int per = ImageUtil.skillIcons.getWidth() / 16;
            ImageUtil.drawRegion(g, ImageUtil.skillIcons, this.item.icon % per * 16, this.item.icon / per * 16, 16, 16,
                    this.fixedX / 1000 - cameraX - 8, this.fixedY / 1000 - this.height - cameraY - 8, 0);
        }
    }
}
