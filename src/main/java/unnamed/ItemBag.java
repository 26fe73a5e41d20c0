package unnamed;

import java.util.Vector;

/**
 * The bag: every unit in items, and one slot per kind, in the order the kinds came in. Units
 * are told apart by name.
 */
public final class ItemBag {
    public Vector items = new Vector();
    public Vector slots = new Vector();

    public void add(Item item) {
        this.items.addElement(item);
        BagSlot slot = slotOf(item.name);
        if (slot == null) {
            slot = new BagSlot(item);
            this.slots.addElement(slot);
        }
        slot.count++;
    }

    /**
     * Removes one unit with the item's name; the slot goes with its last unit.
     */
    public void remove(Item item) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((Item) this.items.elementAt(i)).name.equals(item.name)) {
                this.items.removeElementAt(i);
                BagSlot slot = slotOf(item.name);
                if (--slot.count == 0) {
                    this.slots.removeElement(slot);
                }
                return;
            }
        }
    }

    public boolean has(String name) {
        return slotOf(name) != null;
    }

    private BagSlot slotOf(String name) {
        for (int i = 0; i < this.slots.size(); i++) {
            BagSlot slot = (BagSlot) this.slots.elementAt(i);
            if (slot.item.name.equals(name)) {
                return slot;
            }
        }
        return null;
    }
}
