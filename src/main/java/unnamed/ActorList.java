package unnamed;

/**
 * The map's objects, linked through Actor.prev and Actor.next, in the order they were added.
 */
public class ActorList {
    public Actor head;
    private Actor tail;

    public void add(Actor actor) {
        actor.prev = this.tail;
        actor.next = null;
        if (this.tail == null) {
            this.head = actor;
        } else {
            this.tail.next = actor;
        }
        this.tail = actor;
    }

    /**
     * Unlinks actor if it is in the list. It keeps its own next, so a walk over the list that
     * stands on it goes on.
     */
    public void remove(Actor actor) {
        if (actor.prev != null) {
            actor.prev.next = actor.next;
        } else if (this.head == actor) {
            this.head = actor.next;
        } else {
            return;
        }
        if (actor.next != null) {
            actor.next.prev = actor.prev;
        } else {
            this.tail = actor.prev;
        }
        actor.prev = null;
    }

    public void clear() {
        this.head = this.tail = null;
    }
}
