package unnamed;

/**
 * The hero's stats. Silver, the unspent attribute points and the four base attributes
 * (strength, constitution, agility, inner power) are kept once for the game.
 */
public final class PlayerStats {
    public static int silver;
    public static int statPoints;
    public static int[] statValues = {5, 5, 5, 5};

    public int hp;
    public int mp;
    public int spirit;
    public int level = 1;
    public int exp;
    public int expNext = expToNext(1);
    /**
     * Whether the last addExp raised the level.
     */
    public boolean leveledUp;

    public PlayerStats() {
        this.hp = getStat(7);
        this.mp = getStat(8);
    }

    private static int expToNext(int level) {
        return 100 * level * level;
    }

    /**
     * 1 HP, 2 MP, 3 attack, 4 defence, 5 dodge in percent, 7 maximum HP, 8 maximum MP. Each point
     * of strength gives 10 attack; constitution 10 HP and 3 defence; agility 4 attack and 0.1%
     * dodge; inner power 5 MP and 2 defence. Skills 4-7 add to defence, dodge, MP and HP.
     */
    public int getStat(int i) {
        int strength = statValues[0] + statBonus(0);
        int constitution = statValues[1] + statBonus(1);
        int agility = statValues[2] + statBonus(2);
        int inner = statValues[3] + statBonus(3);
        switch (i) {
            case 1:
                return this.hp;
            case 2:
                return this.mp;
            case 3:
                return 10 + this.level * 5 + strength * 10 + agility * 4;
            case 4:
                return this.level * 2 + constitution * 3 + inner * 2 + Calc.skillPower(4, GameConfig.skillLevels[4]);
            case 5:
                return 5 + agility / 10 + Calc.skillPower(5, GameConfig.skillLevels[5]);
            case 7:
                return 100 + this.level * 20 + constitution * 10 + Calc.skillPower(7, GameConfig.skillLevels[7]);
            case 8:
                return 50 + this.level * 10 + inner * 5 + Calc.skillPower(6, GameConfig.skillLevels[6]);
            default:
                return 0;
        }
    }

    /**
     * What the equipped items add to base attribute i.
     */
    public static int statBonus(int i) {
        int bonus = 0;
        for (int k = 0; k < GameState.equipped.length; k++) {
            Item item = GameState.equipped[k];
            if (item != null) {
                bonus += i == 0 ? item.attackBonus : i == 1 ? item.defenseBonus : i == 2 ? item.agilityBonus : item.spiritBonus;
            }
        }
        return bonus;
    }

    public void addExp(int amount) {
        this.leveledUp = false;
        this.exp += amount;
        while (this.exp >= this.expNext) {
            this.exp -= this.expNext;
            levelUp();
            this.leveledUp = true;
        }
    }

    /**
     * One level up: four attribute points, and HP and MP are refilled.
     */
    public void levelUp() {
        this.level++;
        this.expNext = expToNext(this.level);
        statPoints += 4;
        this.hp = getStat(7);
        this.mp = getStat(8);
    }
}
