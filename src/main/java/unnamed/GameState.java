package unnamed;

import java.util.Vector;

/**
 * The globals that only the in-game menu uses, beside those of GameConfig.
 */
public class GameState extends GameConfig {
    /**
     * Weapon, armour and boots.
     */
    public static Item[] equipped = new Item[3];
    public static Vector notices = new Vector();
    public static int mapHeight = 320;
    /**
     * The world-map node of the current map, and the last node reached.
     */
    public static int currentMap;
    public static int unlockedMap;
    public static boolean quantityRepeatOff;
    public static Object tutorialTarget;

    public static int getMapId() {
        return GameCore.instance.mainScreen.map.id;
    }
}
