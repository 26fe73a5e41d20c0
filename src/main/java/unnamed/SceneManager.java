package unnamed;

/**
 * Enters maps: load opens a map file and takes the heroes into it, start makes it the map in
 * play and shows the map scene.
 */
public final class SceneManager {
    /**
     * A new game: the map in play is the start map again.
     */
    public static void reset() {
        SaveSlots.currentMapFile = Debug.startMap;
    }

    /**
     * Opens the map at resource path with the heroes in it, at its start point if atStart; the
     * camera follows hero.
     */
    public static SaveSlots load(String path, Actor hero, boolean atStart) {
        SaveSlots map = hero.map;
        map.open(path);
        map.scene.forEachHero(map);
        if (atStart) {
            map.scene.moveHeroes(map.startX, map.startY);
        }
        hero.cameraFollow = true;
        return map;
    }

    public static void start(SaveSlots map) {
        SaveSlots.currentMapFile = map.file;
        GameConfig.mapEntryMode = 0;
        map.init();
        map.snapCamera();
        map.scene.game.switchScreen(map.scene, false, true, true);
    }
}
