/*
 * Creates one game core on first start, gives it the title, map, in-game menu and exit scenes, and
 * switches to the title; every start then shows the core and starts it, while pausing or
 * destroying stops it.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ExitScene;
import unnamed.GameCore;
import unnamed.GameMenuScreen;
import unnamed.MainMenuScreen;
import unnamed.MapScene;

/**
 * The MIDlet: creates the canvas and the scenes, shows the title and runs the frame loop while
 * the application is active.
 */
public final class MainLet extends MIDlet {
    public static MainLet instance;
    private GameCore core;

    public MainLet() {
        instance = this;
    }

    protected void startApp() {
        // startApp can run again after pauseApp, so this check keeps the scenes and state built on
        // the first start.
        if (this.core == null) {
            this.core = new GameCore();
            this.core.titleScreen = new MainMenuScreen(this.core);
            this.core.mainScreen = new MapScene(this.core);
            this.core.menu = new GameMenuScreen(this.core);
            this.core.exitScene = new ExitScene(this.core);
            this.core.switchScreen(this.core.titleScreen, true, true, false);
        }
        // Runs on every start, so a resume restarts the core that pauseApp stopped.
        Display.getDisplay(this).setCurrent(this.core);
        this.core.start();
    }

    protected void pauseApp() {
        this.core.stop();
    }

    protected void destroyApp(boolean unconditional) {
        this.core.stop();
    }
}
