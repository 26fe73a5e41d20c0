package unnamed;

/**
 * SKELETON: a trigger.
 */
public class Trigger {
    public Rect area;

    public boolean check(MapScene scene) {
        return false;
    }
}
