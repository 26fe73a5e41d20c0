package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * The game's globals: screen and font, key state, save-slot information, settings and the
 * player's data.
 */
public class GameConfig {
    public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, FIRE = 4, LEFT_SOFT = 5, RIGHT_SOFT = 6, STAR = 7, POUND = 8;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static int lineHeight = font.getHeight() + 2;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int mapWidth = 240;

    public static boolean[] saveExists = new boolean[2];
    public static int[] saveKinds = new int[2];
    public static String[] saveLine1 = {"", ""};
    public static String[] saveLine2 = {"", ""};
    public static String[] saveLine3 = {"", ""};
    /**
     * Where a loaded game resumes: 0 on the map, otherwise on the menu's world map.
     */
    public static int mapEntryMode;
    /**
     * The slot last saved or loaded.
     */
    public static int currentSlot;
    public static int loadedSlot;
    /**
     * The kind written with the next save; 2 marks an autosave.
     */
    public static int saveMode;

    public static boolean soundOn;
    public static boolean autoPotion;
    public static boolean debugMode;
    public static boolean controlEnabled = true;
    public static boolean monstersActive = true;
    public static int scrollDx;
    public static int scrollDy;

    /**
     * Slots 0-3 are the skills, 4 and 5 the HP and MP potions. A slot is ready below -4; the
     * host counts it down every frame.
     */
    public static int[] skillCooldown = new int[6];
    public static int[] skillCooldownMax = new int[6];
    public static int[] skillLevels = new int[8];
    public static int hpPotionId = -1;
    public static int mpPotionId = -1;
    public static PlayerStats playerStats = new PlayerStats();
    public static ItemBag bag = new ItemBag();
    public static Actor mainHero;
    public static int mainHeroIndex;
    public static Task[] tasks = new Task[0];
    public static Task[] counters = new Task[0];
    public static Task[] achievements = new Task[0];
    public static Hashtable eventFlags = new Hashtable();

    private static final boolean[] held = new boolean[9];
    private static final boolean[] pressed = new boolean[9];
    private static final boolean[] unseen = new boolean[9];
    private static int heldDigit = -1;
    private static int pressedDigit = -1;
    private static boolean digitUnseen;

    public static boolean upPressed() {
        return pressed[UP];
    }

    public static boolean downPressed() {
        return pressed[DOWN];
    }

    public static boolean backPressed() {
        return pressed[LEFT];
    }

    public static boolean okPressed() {
        return pressed[RIGHT];
    }

    public static boolean actionPressed() {
        return pressed[FIRE];
    }

    public static boolean confirmPressed() {
        return pressed[LEFT_SOFT];
    }

    public static boolean cancelPressed() {
        return pressed[RIGHT_SOFT];
    }

    public static boolean keyHpPotion() {
        return pressed[STAR];
    }

    public static boolean keyMpPotion() {
        return pressed[POUND];
    }

    /**
     * The digit key pressed, or -1.
     */
    public static int digitPressed() {
        return pressedDigit;
    }

    /**
     * A key goes down: it counts as pressed while it is held, and at least for the next frame.
     * key is one of UP .. POUND or -1; digit is 0-9 or -1.
     */
    static void press(int key, int digit) {
        if (key >= 0) {
            held[key] = pressed[key] = unseen[key] = true;
        }
        if (digit >= 0) {
            heldDigit = pressedDigit = digit;
            digitUnseen = true;
        }
    }

    /**
     * A key goes up: its press ends, unless no frame has seen it yet.
     */
    static void release(int key, int digit) {
        if (key >= 0) {
            held[key] = false;
            pressed[key] &= unseen[key];
        }
        if (digit >= 0 && digit == heldDigit) {
            heldDigit = -1;
            if (!digitUnseen) {
                pressedDigit = -1;
            }
        }
    }

    /**
     * Run by the host after each frame: presses of keys that are no longer held end.
     */
    static void endFrame() {
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] &= held[i];
            unseen[i] = false;
        }
        if (heldDigit < 0) {
            pressedDigit = -1;
        }
        digitUnseen = false;
    }

    /**
     * Forgets the presses so far; a key still held counts again only once pressed again.
     */
    public static void clearKeys() {
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
        }
        pressedDigit = -1;
    }

    /**
     * Forgets presses and held keys alike.
     */
    public static void resetKeys() {
        clearKeys();
        for (int i = 0; i < held.length; i++) {
            held[i] = false;
        }
        heldDigit = -1;
    }

    /**
     * Stores the music choice for the next start.
     */
    public static void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            byte[] data = {(byte) (soundOn ? 1 : 0)};
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            } else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                soundOn = store.getRecord(1)[0] == 1;
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player's data for a new game.
     */
    public static void resetGameData() {
        PlayerStats.silver = 0;
        PlayerStats.statPoints = 0;
        PlayerStats.statValues = new int[] {5, 5, 5, 5};
        bag = new ItemBag();
        for (int i = 0; i < skillLevels.length; i++) {
            skillLevels[i] = 0;
        }
        for (int i = 0; i < skillCooldown.length; i++) {
            skillCooldown[i] = skillCooldownMax[i] = -5;
        }
        hpPotionId = -1;
        mpPotionId = -1;
        GameState.equipped = new Item[] {new Item(Item.FIRST_WEAPON), new Item(Item.FIRST_ARMOUR), new Item(Item.FIRST_BOOTS)};
        playerStats = new PlayerStats();
        GameState.notices.removeAllElements();
        GameState.currentMap = 0;
        GameState.unlockedMap = 0;
        mapEntryMode = 0;
        saveMode = 0;
    }
}
