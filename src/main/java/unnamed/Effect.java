package unnamed;

/**
 * SKELETON: an effect.
 */
public class Effect extends Actor {
    public boolean expired;

    public Effect(Actor owner, Actor target, SpriteSheet sprite) {
    }

    public void setup(int type, int value, int x, int y, int variant, String sprite) {
    }

    public void setMotion(int dx, int dy) {
    }

    public void tick() {
    }

    public boolean isOnScreen(int cameraX, int cameraY, int w, int h) {
        return true;
    }

    public void release() {
    }
}
