package unnamed;

/**
 * SKELETON: a drop.
 */
public class Drop extends Actor {
    public boolean consumed;
    public Item item;
    public boolean finished;
    public int height;
    public int velocityZ;
    public int gravity;
    public int fixedX;
    public int fixedY;
    public int velocityX;
    public int velocityY;
    public int speed;
    public Actor target;

    public boolean isWithin(Actor other, int distance) {
        return false;
    }

    public static int distanceSquared(int x1, int y1, int x2, int y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }
}
