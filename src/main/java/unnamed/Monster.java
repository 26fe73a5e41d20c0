package unnamed;

/**
 * SKELETON: a monster.
 */
public class Monster extends Actor {
    public int kind;
    public boolean finished;

    public void tick() {
    }
}
