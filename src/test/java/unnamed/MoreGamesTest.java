/*
 * Checks the title's extra-games row: FIRE on state 4 opens a prompt (state 18) whose text sits in
 * the menu's lines, and RIGHT_SOFT returns to state 4. FIRE then LEFT_SOFT accept, after which
 * ExitTest.destroyed() reports true. A MicroEmulator message listener collects the texts shown,
 * and the test expects them to name the games page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {
    private final StringBuffer messages = new StringBuffer();

    @Test
    public void promptThenGameCenterPageThenQuit() throws Exception {
        GameCore core = Phone.core();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                MoreGamesTest.this.messages.append(text);
            }
        });
        core.switchScreen(core.titleScreen, true, true, false);
        core.titleScreen.state = 4;
        Phone.press(Phone.FIRE);
        assertEquals(18, core.titleScreen.state);
        assertFalse(core.menu.textLines.isEmpty());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, core.titleScreen.state);

        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(ExitTest.destroyed());
        // Gives the message time to reach the listener before the buffer is read.
        Thread.sleep(500);
        assertTrue(this.messages.toString(), this.messages.toString().indexOf("http://localhost/games") >= 0);
    }
}
