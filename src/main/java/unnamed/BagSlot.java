package unnamed;

/**
 * One kind of item in the bag and how many units of it there are.
 */
public final class BagSlot {
    public Item item;
    public int count;

    BagSlot(Item item) {
        this.item = item;
    }
}
