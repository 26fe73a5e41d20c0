/*
 * Checks the title screen: the logo-to-menu sequence, the music prompt and sound row, row
 * wrapping, help, the scrolling about text, and continuing a game. title(state) clears both save
 * flags, so the continue row is skipped unless a test sets a flag. player() reads GameCore's
 * private player field, which is expected to be non-null while music plays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class TitleTest {
    private static MainMenuScreen title(int state) {
        GameCore core = Phone.core();
        GameConfig.saveExists[0] = GameConfig.saveExists[1] = false;
        core.switchScreen(core.titleScreen, true, true, false);
        core.titleScreen.state = state;
        return core.titleScreen;
    }

    private static Object player() throws Exception {
        Field field = GameCore.class.getDeclaredField("player");
        field.setAccessible(true);
        return field.get(Phone.core());
    }

    @Test
    public void logosThenMusicPromptThenIntroThenMenu() throws Exception {
        MainMenuScreen title = title(0);
        int frames = 0;
        // The logos run for over 30 frames and end on the music prompt (14); declining leads to
        // the intro (1), which reaches the menu (2) within 60 frames.
        while (title.state == 0 && frames < 50) {
            Phone.frames(1);
            frames++;
        }
        assertEquals(14, title.state);
        assertTrue(frames > 30);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, title.state);
        Phone.frames(60);
        assertEquals(2, title.state);
        title.state = 1;
        Field intro = MainMenuScreen.class.getDeclaredField("introSprite");
        intro.setAccessible(true);
        ((SpriteSheet) intro.get(title)).restartAction(0);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, title.state);
    }

    @Test
    public void musicPromptPlaysOrStaysSilentAndIsStored() throws Exception {
        MainMenuScreen title = title(14);
        Phone.press(Phone.FIRE);
        assertTrue(GameConfig.soundOn);
        assertNotNull(player());
        GameConfig.soundOn = false;
        // loadSettings reads back the stored choice, so the forced opposite value is replaced by
        // what the prompt saved.
        GameConfig.loadSettings();
        assertTrue(GameConfig.soundOn);

        title.state = 14;
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(GameConfig.soundOn);
        assertNull(player());
        GameConfig.soundOn = true;
        GameConfig.loadSettings();
        assertFalse(GameConfig.soundOn);
    }

    @Test
    public void soundRowTurnsMusicOnAndOff() throws Exception {
        MainMenuScreen title = title(5);
        GameConfig.soundOn = false;
        // FIRE on the sound row starts music and LEFT_SOFT stops it; the title stays on row 5
        // throughout.
        Phone.press(Phone.FIRE);
        assertTrue(GameConfig.soundOn);
        assertNotNull(player());
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(GameConfig.soundOn);
        assertNull(player());
        assertEquals(5, title.state);
    }

    @Test
    public void rowsWrapAndSkipContinueWithoutSave() {
        MainMenuScreen title = title(2);
        // Rows are states 2 to 8, shown as highlight rows 0 to 6: UP from 2 wraps to 8 (row 6),
        // and DOWN wraps back to 2.
        Phone.press(Phone.UP);
        assertEquals(8, title.state);
        assertEquals(6, title.highlightRow);
        Phone.press(Phone.DOWN);
        assertEquals(2, title.state);
        // With no save, DOWN skips state 3 and lands on 4, and LEFT moves like UP; once slot 0
        // exists, RIGHT stops at 3.
        Phone.press(Phone.DOWN);
        assertEquals(4, title.state);
        Phone.press(Phone.LEFT);
        assertEquals(2, title.state);

        GameConfig.saveExists[0] = true;
        Phone.press(Phone.RIGHT);
        assertEquals(3, title.state);
        GameConfig.saveExists[0] = false;
    }

    @Test
    public void newGameStartsTheMapWithTheHero() {
        GameCore core = Phone.newGame();
        assertSame(core.mainScreen, core.current);
        assertNotNull(core.mainScreen.getMainHero());
        assertSame(core.mainScreen.getMainHero(), GameConfig.mainHero);
        assertEquals(Debug.startMap, SaveSlots.currentMapFile);
    }

    @Test
    public void helpPagesAreClampedAndAnyKeyReturns() {
        MainMenuScreen title = title(6);
        // FIRE on the help row opens state 10; the page stays between 0 and helpPageCount - 1
        // however far it is pushed, and leaving resets it to 0.
        Phone.press(Phone.FIRE);
        assertEquals(10, title.state);
        Phone.press(Phone.UP);
        assertEquals(0, title.helpPage);
        for (int i = 0; i < MainMenuScreen.helpPageCount + 1; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(MainMenuScreen.helpPageCount - 1, title.helpPage);
        for (int i = 0; i < MainMenuScreen.helpPageCount + 1; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, title.helpPage);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, title.state);
        assertEquals(0, title.helpPage);
    }

    @Test
    public void aboutTextScrollsUntilASoftKey() {
        MainMenuScreen title = title(7);
        Phone.press(Phone.FIRE);
        assertEquals(11, title.state);
        // Comparing the screen before and after 5 frames shows the text moving; FIRE keeps state
        // 11, and LEFT_SOFT returns to row 7.
        int[] before = new int[240 * 320];
        int[] after = new int[240 * 320];
        Phone.screen.getRGB(before, 0, 240, 0, 0, 240, 320);
        Phone.frames(5);
        Phone.screen.getRGB(after, 0, 240, 0, 0, 240, 320);
        assertFalse(Arrays.equals(before, after));
        Phone.press(Phone.FIRE);
        assertEquals(11, title.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(7, title.state);
    }

    @Test
    public void continueListsSlotsAndLoadsOrStartsOrAsks() {
        GameCore core = Phone.newGame();
        PlayerStats.silver = 1234;
        // Slot 0 is a manual save holding 1234 silver, shown in its second line; slot 1 is an
        // autosave made with save mode 2.
        core.saveSystem.save(0);
        GameConfig.saveMode = 2;
        core.saveSystem.save(1);
        GameConfig.saveMode = 0;
        assertTrue(GameConfig.saveLine2[0].indexOf("1234") >= 0);
        assertFalse(GameConfig.saveLine3[0].length() == 0);

        MainMenuScreen title = title(3);
        GameConfig.saveExists[0] = GameConfig.saveExists[1] = true;
        // title(3) clears the save flags, so they are set again; the slot list opens on slot 1,
        // and UP then FIRE load slot 0.
        Phone.press(Phone.FIRE);
        assertEquals(9, title.state);
        assertEquals(1, title.selectedSlot);
        PlayerStats.silver = 0;
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertSame(core.mainScreen, core.current);
        assertEquals(1234, PlayerStats.silver);

        title(9);
        GameConfig.saveExists[0] = GameConfig.saveExists[1] = true;
        Phone.press(Phone.DOWN);
        // Slot 1 is an autosave, so choosing it asks first (17); RIGHT_SOFT backs out and
        // LEFT_SOFT accepts, making slot 1 current.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(17, title.state);
        assertFalse(core.menu.textLines.isEmpty());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, title.state);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertSame(core.mainScreen, core.current);
        assertEquals(1, GameConfig.currentSlot);

        PlayerStats.silver = 1;
        // With both flags cleared, choosing slot 1 starts a new game, so silver becomes the
        // starting money.
        title(9);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertSame(core.mainScreen, core.current);
        assertEquals(Debug.startMoney, PlayerStats.silver);
    }
}
