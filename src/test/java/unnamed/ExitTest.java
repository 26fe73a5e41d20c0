/*
 * Checks the exit scene's round trips with the title through a core from Phone.core(). The right
 * soft key on title state 4 opens the scene, and a second right soft key returns to the title with
 * the state kept. A fire on title state 8 opens it with fromMenu set. Finally the left soft key
 * destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cat.platform.j2me.MainLet;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ExitTest {
    /**
     * Reads MIDlet's private destroyed field by reflection on MainLet.instance to see whether the
     * application was ended.
     */
    static boolean destroyed() throws Exception {
        Field field = MIDlet.class.getDeclaredField("destroyed");
        field.setAccessible(true);
        return field.getBoolean(MainLet.instance);
    }

    @Test
    public void exitSceneReturnsToTheTitleOrQuits() throws Exception {
        GameCore core = Phone.core();
        core.switchScreen(core.titleScreen, true, true, false);
        core.titleScreen.state = 4;
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(core.exitScene, core.current);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(core.titleScreen, core.current);
        assertEquals(4, core.titleScreen.state);

        // On title state 8 the exit scene opens only after a frame runs, and it returns after
        // three frames with state 8 intact.
        core.titleScreen.state = 8;
        Phone.press(Phone.FIRE);
        Phone.frames(1);
        assertSame(core.exitScene, core.current);
        assertTrue(core.exitScene.fromMenu);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(3);
        assertSame(core.titleScreen, core.current);
        assertEquals(8, core.titleScreen.state);

        // A further right soft key leaves the MIDlet running, and the left soft key then ends it.
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(destroyed());
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(destroyed());
    }
}
