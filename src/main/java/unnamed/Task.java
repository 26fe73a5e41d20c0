package unnamed;

/**
 * Progress of a task, a counter or an achievement; a new game sets them back.
 */
public final class Task {
    public int progress;
    public int count;
    private boolean unlocked;

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
