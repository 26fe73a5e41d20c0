package unnamed;

/**
 * SKELETON: a chest.
 */
public class Trap extends Actor {
    public boolean opened;

    public void open() {
    }
}
