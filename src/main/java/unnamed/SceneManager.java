package unnamed;

/**
 * SKELETON: loads and starts maps.
 */
public final class SceneManager {
    public static void reset() {
    }

    public static SaveSlots load(String path, Actor hero, boolean atStart) {
        return GameCore.instance.mainScreen.map;
    }

    public static void start(SaveSlots map) {
        GameCore.instance.switchScreen(map.scene, false, true, true);
    }
}
