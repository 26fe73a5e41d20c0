package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet once in MicroEmulator's headless phone (in-memory record store) and
 * drives it frame by frame: the frame loop is stopped, and each frame runs the host's update and
 * paints to an off-screen 240x320 image.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static Image screen;
    private static Graphics graphics;

    static synchronized GameCore core() {
        if (graphics == null) {
            Headless.main(new String[] {"--propertiesjad", "game.jad", "--appclassloader", "system", "cat.platform.j2me.MainLet"});
            try {
                for (int i = 0; i < 600 && (GameCore.instance == null || GameCore.instance.current == null); i++) {
                    Thread.sleep(50);
                }
                GameCore.instance.stop();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            screen = Image.createImage(240, 320);
            graphics = screen.getGraphics();
        }
        return GameCore.instance;
    }

    static void frames(int n) {
        GameCore core = core();
        for (int i = 0; i < n; i++) {
            core.tick();
            core.paint(graphics);
        }
    }

    /**
     * Starts a new game from the title's first row, as a player does.
     */
    static GameCore newGame() {
        GameCore core = core();
        core.switchScreen(core.titleScreen, true, true, false);
        core.titleScreen.state = 2;
        press(FIRE);
        return core;
    }

    /**
     * Presses and releases a key around one frame, then runs one more.
     */
    static void press(int key) {
        core().keyPressed(key);
        frames(1);
        core().keyReleased(key);
        frames(1);
    }
}
