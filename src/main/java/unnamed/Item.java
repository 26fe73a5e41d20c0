package unnamed;

import java.io.IOException;

/**
 * An item, made from its row in /items.txt. Effect types: 0 HP potion, 1 MP potion, 2 only for
 * selling (or material), 3 special, 4 raises the base attributes for good, 5 equipment, 6 money,
 * spirit or experience picked up from a drop. Equipment of a tier that can be enhanced names the
 * next tier, the material it takes and its silver cost.
 */
public final class Item {
    public static final int FIRST_WEAPON = 27;
    public static final int FIRST_ARMOUR = 31;
    public static final int FIRST_BOOTS = 35;
    /**
     * The drops that pay money, spirit and experience.
     */
    public static final int MONEY = 53;
    public static final int SPIRIT = 54;
    public static final int EXP = 55;
    private static final String NO_UPGRADE = "无需强化";
    private static final String[] KINDS = {"补血", "补气", "杂物", "特殊", "补品", "装备", "拾取"};
    private static final int[] CHEST_REWARDS = {1, 6, 19, 22, 23, 25};
    private static String[][] table;

    public int id;
    public String name;
    public String description;
    public int effectType;
    public int icon;
    public int grade;
    public int price;
    public int sellPrice;
    public int currencyType;
    public int itemClass;
    public int hpRestore;
    public int mpRestore;
    public int attackBonus;
    public int defenseBonus;
    public int agilityBonus;
    public int spiritBonus;
    public int goldReward;
    public int spiritValue;
    public int expValue;
    private int upgradeId;
    private String material;
    private int cost;

    public Item(int id) {
        String[] row = rows()[id];
        this.id = id;
        this.name = row[1];
        this.effectType = Integer.parseInt(row[2]);
        this.icon = Integer.parseInt(row[3]);
        this.grade = Integer.parseInt(row[4]);
        this.price = Integer.parseInt(row[5]);
        this.sellPrice = Integer.parseInt(row[6]);
        this.currencyType = Integer.parseInt(row[7]);
        this.itemClass = Integer.parseInt(row[8]);
        this.hpRestore = Integer.parseInt(row[9]);
        this.mpRestore = Integer.parseInt(row[10]);
        this.attackBonus = Integer.parseInt(row[11]);
        this.defenseBonus = Integer.parseInt(row[12]);
        this.agilityBonus = Integer.parseInt(row[13]);
        this.spiritBonus = Integer.parseInt(row[14]);
        this.goldReward = Integer.parseInt(row[15]);
        this.spiritValue = Integer.parseInt(row[16]);
        this.expValue = Integer.parseInt(row[17]);
        this.upgradeId = Integer.parseInt(row[18]);
        this.material = row[19];
        this.cost = Integer.parseInt(row[20]);
        this.description = row[21];
    }

    /**
     * The item with this name.
     */
    public Item(String name) {
        this(idOf(name));
    }

    private static String[][] rows() {
        if (table == null) {
            try {
                String[] lines = ResourceUtil.readLines("/items.txt");
                table = new String[lines.length][];
                for (int i = 0; i < lines.length; i++) {
                    String[] row = ResourceUtil.split(lines[i], "\t");
                    if (row.length > 1) {
                        table[Integer.parseInt(row[0])] = row;
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return table;
    }

    private static int idOf(String name) {
        String[][] rows = rows();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null && rows[i][1].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no item " + name);
    }

    /**
     * The kind and the name, for the bag's status line.
     */
    public String getName() {
        return KINDS[this.effectType] + "·" + this.name;
    }

    /**
     * The catalog's line on this item.
     */
    public String getInfo() {
        StringBuffer info = new StringBuffer(KINDS[this.effectType]).append("|售价").append(this.sellPrice).append("银两");
        if (this.attackBonus + this.defenseBonus + this.agilityBonus + this.spiritBonus > 0) {
            info.append("|力").append(this.attackBonus).append(" 筋").append(this.defenseBonus).append(" 身").append(this.agilityBonus).append(" 内").append(this.spiritBonus);
        }
        return info.toString();
    }

    /**
     * A chest's reward: potions, a purse of silver (class 2) or a rarer item.
     */
    public static Item randomChest() {
        return new Item(CHEST_REWARDS[ResourceUtil.randomInt(CHEST_REWARDS.length)]);
    }

    /**
     * The name of an item that can be enhanced, else the marker that it cannot.
     */
    public static String nameOf(Item item) {
        return item == null || item.upgradeId < 0 ? NO_UPGRADE : item.name;
    }

    /**
     * The material that enhancing the item takes.
     */
    public static String materialOf(Item item) {
        return item.material;
    }

    public static Item upgradeOf(Item item) {
        return new Item(item.upgradeId);
    }

    public static int upgradeCost(Item item) {
        return item.cost;
    }

    /**
     * 0 when the item can be enhanced now, 1 when silver is short, 2 when the material is
     * missing, 3 when it is already the strongest.
     */
    public static int upgradeCheck(Item item) {
        if (item.upgradeId < 0) {
            return 3;
        }
        if (PlayerStats.silver < item.cost) {
            return 1;
        }
        return GameConfig.bag.has(item.material) ? 0 : 2;
    }

    public static int iconById(int id) {
        return new Item(id).icon;
    }
}
