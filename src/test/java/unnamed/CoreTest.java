/*
 * Checks the frame-level input and timing rules of a core from Phone.core(). Presses and releases
 * go to core.keyPressed and keyReleased, and frames pass through GameConfig.endFrame or
 * Phone.frames. Results are read from GameConfig's static key queries, GameState.notices and the
 * core's own flags. Key state, cooldowns and notices live in static fields, and the tests release,
 * clear or reset the keys they press before moving on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoreTest {
    /**
     * A held key reads as pressed across endFrame until it is released, and a press and release
     * inside one frame still counts until endFrame closes that frame.
     */
    @Test
    public void heldKeysStayPressedTapsCountOnceAndClearingForgets() {
        GameCore core = Phone.core();
        core.keyPressed(Phone.UP);
        GameConfig.endFrame();
        assertTrue(GameConfig.upPressed());
        assertFalse(core.keyReleased);
        // A release is seen at once: keyReleased becomes true and upPressed false, with no
        // endFrame in between.
        core.keyReleased(Phone.UP);
        assertTrue(core.keyReleased);
        assertFalse(GameConfig.upPressed());
        // A tap inside one frame is not lost: it still reads as pressed until the next endFrame.
        core.keyPressed(Phone.UP);
        core.keyReleased(Phone.UP);
        assertTrue(GameConfig.upPressed());
        GameConfig.endFrame();
        assertFalse(GameConfig.upPressed());

        core.keyPressed(Phone.DOWN);
        // clearKeys forgets a key that is still held, so after endFrame DOWN is not reported even
        // though its release only comes afterwards.
        GameConfig.clearKeys();
        GameConfig.endFrame();
        assertFalse(GameConfig.downPressed());
        core.keyReleased(Phone.DOWN);

        // The digit 6 counts both as OK and as digit 6; after its release and an endFrame,
        // digitPressed falls back to -1.
        core.keyPressed('6');
        assertTrue(GameConfig.okPressed());
        assertEquals(6, GameConfig.digitPressed());
        core.keyReleased('6');
        GameConfig.endFrame();
        assertEquals(-1, GameConfig.digitPressed());
        core.keyPressed('5');
        core.keyPressed('*');
        core.keyPressed('#');
        core.keyPressed(Phone.LEFT_SOFT);
        core.keyPressed(Phone.RIGHT_SOFT);
        core.keyPressed(Phone.LEFT);
        // Pressing '5', '*', '#', both soft keys and LEFT together turns on all six queries, and
        // resetKeys followed by endFrame turns them all off.
        assertTrue(GameConfig.actionPressed() && GameConfig.keyHpPotion() && GameConfig.keyMpPotion());
        assertTrue(GameConfig.confirmPressed() && GameConfig.cancelPressed() && GameConfig.backPressed());
        GameConfig.resetKeys();
        GameConfig.endFrame();
        assertFalse(GameConfig.actionPressed() || GameConfig.confirmPressed() || GameConfig.backPressed());
    }

    @Test
    public void switchingScenesLoadsClearsKeysAndFadesTheMapIn() {
        GameCore core = Phone.core();
        core.titleScreen.release();
        // FIRE held through a switch to the title does not read as an action on the new screen,
        // because switching clears the keys.
        core.keyPressed(Phone.FIRE);
        core.switchScreen(core.titleScreen, true, true, false);
        core.keyReleased(Phone.FIRE);
        assertSame(core.titleScreen, core.current);
        assertFalse(GameConfig.actionPressed());
        core.titleScreen.state = 1;
        Phone.frames(2);

        // With the last argument false the fade timer stays at 0; with it true the map scene
        // starts fade type 0 with a timer of 4. The test ends back on the title screen.
        core.mainScreen.fadeTimer = 0;
        core.switchScreen(core.mainScreen, false, true, false);
        assertEquals(0, core.mainScreen.fadeTimer);
        core.switchScreen(core.mainScreen, false, true, true);
        assertEquals(4, core.mainScreen.fadeTimer);
        assertEquals(0, core.mainScreen.fadeType);
        core.switchScreen(core.titleScreen, false, true, false);
    }

    @Test
    public void cooldownsCountDownUntilReady() {
        Phone.core();
        // Cooldowns fall by one per frame and stop at -5: 3 becomes -4 after seven frames, and
        // five more frames give -5, not -9.
        GameConfig.skillCooldown[0] = 3;
        Phone.frames(7);
        assertEquals(-4, GameConfig.skillCooldown[0]);
        Phone.frames(5);
        assertEquals(-5, GameConfig.skillCooldown[0]);
    }

    @Test
    public void noticesGoWhenDueOnAKeyOrWhenTheMenuIsLeft() {
        GameCore core = Phone.core();
        core.switchScreen(core.exitScene, false, true, false);
        // A notice made with 2 * FRAME_MS survives one frame and is gone after the second. One
        // made with true goes on the next press and release of a key. One made with -1 and false
        // is still there after 50 frames and goes only when exitMenu empties the list.
        Notice timed = new Notice("a", 2 * GameCore.FRAME_MS, false);
        Notice onKey = new Notice("b", -1, true);
        Notice lasting = new Notice("c", -1, false);
        GameState.notices.addElement(timed);
        GameState.notices.addElement(onKey);
        GameState.notices.addElement(lasting);
        Phone.frames(1);
        assertTrue(GameState.notices.contains(timed));
        Phone.frames(1);
        assertFalse(GameState.notices.contains(timed));
        core.keyPressed('1');
        core.keyReleased('1');
        assertFalse(GameState.notices.contains(onKey));
        Phone.frames(50);
        assertTrue(GameState.notices.contains(lasting));
        GameCore.exitMenu();
        assertTrue(GameState.notices.isEmpty());
    }

    @Test
    public void popupOverAMenuClosesByItself() {
        GameCore core = Phone.core();
        core.switchScreen(core.exitScene, false, true, false);
        core.noticeShown = true;
        // With noticeShown set over a menu screen, a popup from MessageBox.show(..., true) is
        // still open after 29 frames and closes on the 30th, which also clears noticeShown.
        MessageBox.show("银两不够", true);
        Phone.frames(29);
        assertTrue(core.popupOpen);
        Phone.frames(1);
        assertFalse(core.popupOpen);
        assertFalse(core.noticeShown);
    }
}
