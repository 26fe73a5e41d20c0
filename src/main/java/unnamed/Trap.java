package unnamed;

/**
 * A chest (typeId -2). Opening it puts its item in the bag and marks it opened in
 * GameConfig.eventFlags under flag, so that it stays open across map changes and saves.
 */
public class Trap extends Actor {
    public boolean opened;
    private final int item;
    private final String flag;

    public Trap(int item, String flag) {
        this.typeId = CHEST;
        this.item = item;
        this.flag = flag;
        this.opened = GameConfig.eventFlags.containsKey(flag);
        this.sheet = new SpriteSheet("/O_00");
    }

    public void open() {
        this.opened = true;
        GameConfig.eventFlags.put(this.flag, Boolean.TRUE);
        Item it = new Item(this.item);
        GameConfig.bag.add(it);
        MessageBox.show("得到" + it.name, false);
    }

    /**
     * Frame 0 closed, 1 open.
     */
    void animate() {
        this.sheet.restartAction(this.opened ? 1 : 0);
    }
}
