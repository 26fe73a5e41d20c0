package unnamed;

/**
 * SKELETON: a bullet.
 */
public class Bullet extends Actor {
    public boolean consumed;
    public int owner;
    public int angle;
    public int kind;

    public boolean isOnScreen(int cameraX, int cameraY, int w, int h) {
        return true;
    }

    public void setTimer(int frames) {
    }
}
