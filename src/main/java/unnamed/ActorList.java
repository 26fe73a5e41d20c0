package unnamed;

/**
 * SKELETON: the map's objects.
 */
public class ActorList {
    public Actor head;

    public void remove(Actor actor) {
    }
}
