/*
 * Checks that saves last: a menu save read back by a fresh SaveSystem and continued from the
 * title, autosaves resuming on the map or on the world map, and a refused load of an empty slot.
 * Slot details live in static GameConfig arrays, which the tests clear so that matching values can
 * only come from storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
    /**
     * State 3 is the title's continue row; FIRE lists the slots, which open on slot 1, so UP picks
     * slot 0 and DOWN keeps slot 1.
     */
    private static void continueFromTheTitle(int slot) {
        GameCore core = Phone.core();
        core.switchScreen(core.titleScreen, true, true, false);
        core.titleScreen.state = 3;
        Phone.press(Phone.FIRE);
        Phone.press(slot == 0 ? Phone.UP : Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void aGameSavedFromTheMenuComesBackWholeAfterARestart() {
        GameCore core = Phone.newGame();
        Actor hero = core.mainScreen.getMainHero();
        // Walking right for 20 frames moves the hero off the start tile, so the position check
        // after loading means something.
        core.keyPressed(Phone.RIGHT);
        Phone.frames(20);
        core.keyReleased(Phone.RIGHT);
        Phone.frames(10);
        int x = hero.posX;
        int y = hero.posY;
        GameConfig.playerStats.addExp(1000);
        int level = GameConfig.playerStats.level;
        PlayerStats.silver = 4321;
        GameConfig.bag.add(new Item("啃的鸡"));
        GameConfig.skillLevels[1] = 3;
        GameState.equipped[0] = new Item(28);
        GameConfig.hpPotionId = 0;
        core.switchScreen(core.menu, false, true, true);
        core.menu.setState(12);
        core.menu.pendingAction = 0;
        Phone.press(Phone.FIRE);
        assertEquals(0, GameConfig.saveKinds[0]);
        String line = GameConfig.saveLine2[0];

        // After a new game the slot-0 flags are cleared, and a new SaveSystem is expected to read
        // them back from the record store.
        Phone.newGame();
        GameConfig.saveExists[0] = false;
        GameConfig.saveLine2[0] = "";
        new SaveSystem(core);
        assertTrue(GameConfig.saveExists[0]);
        assertEquals(line, GameConfig.saveLine2[0]);
        continueFromTheTitle(0);
        hero = core.mainScreen.getMainHero();
        assertSame(core.mainScreen, core.current);
        assertEquals("map1.map", SaveSlots.currentMapFile);
        assertEquals(x, hero.posX);
        assertEquals(y, hero.posY);
        assertNotEquals(x, Actor.TILE * 5 + Actor.TILE / 2);
        assertEquals(level, GameConfig.playerStats.level);
        assertEquals(4321, PlayerStats.silver);
        assertTrue(GameConfig.bag.has("啃的鸡"));
        assertEquals(3, GameConfig.skillLevels[1]);
        assertEquals(28, GameState.equipped[0].id);
        assertEquals(0, GameConfig.hpPotionId);
        core.keyPressed(Phone.DOWN);
        Phone.frames(5);
        core.keyReleased(Phone.DOWN);
        Phone.frames(10);
        // After the hero moves down, the camera is expected 160 px above it: half the 320 px
        // screen.
        assertEquals(hero.posY - 160, core.mainScreen.map.cameraY);
    }

    @Test
    public void autosavesResumeOnTheMapOrOnTheWorldMapAtTheSavedMap() {
        GameCore core = Phone.newGame();
        // The '0' key on the map makes an autosave in slot 1, marked kind 2.
        core.keyPressed('0');
        Phone.frames(1);
        core.keyReleased('0');
        assertEquals(2, GameConfig.saveKinds[1]);
        // That autosave holds a new game, so loading it, with one FIRE to open and one to confirm,
        // brings back the starting money instead of 1.
        PlayerStats.silver = 1;
        core.switchScreen(core.menu, false, true, false);
        core.menu.setState(8);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertSame(core.mainScreen, core.current);
        assertEquals(Debug.startMoney, PlayerStats.silver);

        core.mainScreen.autoSave();
        assertEquals(2, GameConfig.saveKinds[1]);
        Phone.newGame();
        // Continuing the autosave asks first (state 17); LEFT_SOFT accepts and opens the world map
        // page in entry mode 1 on map1.map.
        continueFromTheTitle(1);
        assertEquals(17, core.titleScreen.state);
        Phone.press(Phone.LEFT_SOFT);
        assertSame(core.menu, core.current);
        assertEquals(11, core.menu.state);
        assertEquals(1, GameConfig.mapEntryMode);
        assertEquals("map1.map", SaveSlots.currentMapFile);
    }

    @Test
    public void anEmptySlotCannotBeLoadedFromTheMenu() {
        GameCore core = Phone.newGame();
        // With slot 0 marked empty, FIRE on the load page keeps the menu on page 8 and leaves
        // silver at 5.
        GameConfig.saveExists[0] = false;
        PlayerStats.silver = 5;
        core.switchScreen(core.menu, false, true, false);
        core.menu.setState(8);
        Phone.press(Phone.FIRE);
        assertSame(core.menu, core.current);
        assertEquals(8, core.menu.state);
        assertEquals(5, PlayerStats.silver);
        assertFalse(GameConfig.saveExists[0]);
    }
}
