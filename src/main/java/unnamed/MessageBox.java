package unnamed;

/**
 * The short message popup that the host shows over the scene, and the entry into maps.
 */
public final class MessageBox {
    static String text = "";
    static int timer;

    /**
     * Shows text for a moment. shortage marks the messages that lead to a paid offer; they show
     * the same way.
     */
    public static void show(String text, boolean shortage) {
        MessageBox.text = text;
        timer = 30;
        GameCore.instance.popupOpen = true;
    }

    /**
     * A new game's silver, spirit and experience.
     */
    public static void init(GameCore game, int money, int spirit, int exp) {
        PlayerStats.silver = money;
        GameConfig.playerStats.spirit = spirit;
        GameConfig.playerStats.addExp(exp);
    }

    /**
     * Enters the map in file mapFile, the hero at (x, y) or, with -1, at the map's start point.
     */
    public static void loadMapFile(GameCore game, String mapFile, int x, int y) {
        SaveSlots map = SceneManager.load("/" + mapFile, game.mainScreen.getMainHero(), x < 0);
        if (x >= 0) {
            game.mainScreen.moveHeroes(x, y);
        }
        SceneManager.start(map);
    }
}
