package unnamed;

import billing.Billing;
import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The canvas that hosts the scenes. It runs the frame loop, turns key presses into GameConfig's
 * key state, switches scenes, shows the MessageBox popup and the newest notice, counts the skill and
 * potion cooldowns down, plays the music, holds the save system, and opens the paid offers.
 */
public final class GameCore extends Canvas implements Runnable {
    public static final int FRAME_MS = 50;
    public static GameCore instance;
    /**
     * The full version is unlocked (paid offer 0).
     */
    public static boolean messageMode;
    /**
     * Experience counts double (paid offer 1).
     */
    public static boolean doubleExp;
    /**
     * Mall entries that are bought already and no longer offered.
     */
    public static boolean[] notShown = new boolean[3];

    public MainMenuScreen titleScreen;
    public MapScene mainScreen;
    public GameMenuScreen menu;
    public ExitScene exitScene;
    public SaveSystem saveSystem = new SaveSystem(this);
    public boolean gameOver;
    public boolean popupOpen;
    /**
     * A shortage message was shown; in messageMode the page then opens a paid offer.
     */
    public boolean noticeShown;
    /**
     * The last key went up.
     */
    public boolean keyReleased;
    Scene current;
    private volatile boolean running;
    private Player player;

    public GameCore() {
        instance = this;
        this.setFullScreenMode(true);
        GameConfig.loadSettings();
    }

    public void start() {
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        while (this.running) {
            long started = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            long left = FRAME_MS - (System.currentTimeMillis() - started);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One frame of game logic. The map scene shows its own popup while it is in play (state 0).
     */
    void tick() {
        Scene scene = this.current;
        scene.update();
        if (this.popupOpen && (scene != this.mainScreen || this.mainScreen.state != 0)) {
            this.updatePopup();
        }
        for (int i = GameState.notices.size() - 1; i >= 0; i--) {
            Notice notice = (Notice) GameState.notices.elementAt(i);
            if (notice.framesLeft > 0 && --notice.framesLeft == 0) {
                GameState.notices.removeElementAt(i);
            }
        }
        for (int i = 0; i < GameConfig.skillCooldown.length; i++) {
            if (GameConfig.skillCooldown[i] > -5) {
                GameConfig.skillCooldown[i]--;
            }
        }
        GameConfig.endFrame();
    }

    protected void paint(Graphics g) {
        Scene scene = this.current;
        scene.paint(g);
        if (this.popupOpen && (scene != this.mainScreen || this.mainScreen.state != 0)) {
            this.paintPopup(g);
        }
        if (!GameState.notices.isEmpty()) {
            String text = ((Notice) GameState.notices.lastElement()).text;
            int width = GameConfig.smallFont.stringWidth(text) + 10;
            int height = GameConfig.smallFont.getHeight() + 4;
            g.setFont(GameConfig.smallFont);
            TextRenderer.drawPanel(g, (GameConfig.screenWidth - width) / 2, 4, width, height, 16769155, 4854016);
            g.setColor(16777215);
            g.drawString(text, GameConfig.screenWidth / 2, 6, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void keyPressed(int code) {
        this.keyReleased = false;
        GameConfig.press(this.keyOf(code), digitOf(code));
        for (int i = GameState.notices.size() - 1; i >= 0; i--) {
            if (((Notice) GameState.notices.elementAt(i)).closesOnKey) {
                GameState.notices.removeElementAt(i);
            }
        }
    }

    protected void keyReleased(int code) {
        this.keyReleased = true;
        GameConfig.release(this.keyOf(code), digitOf(code));
    }

    /**
     * Arrows and 2/8/4/6 move, fire and 5 act, the soft keys confirm and cancel, * and # use
     * the potions.
     */
    private int keyOf(int code) {
        switch (code) {
            case -6:
                return GameConfig.LEFT_SOFT;
            case -7:
                return GameConfig.RIGHT_SOFT;
            case '*':
                return GameConfig.STAR;
            case '#':
                return GameConfig.POUND;
            case '2':
                return GameConfig.UP;
            case '8':
                return GameConfig.DOWN;
            case '4':
                return GameConfig.LEFT;
            case '6':
                return GameConfig.RIGHT;
            case '5':
                return GameConfig.FIRE;
        }
        if (code >= '0' && code <= '9') {
            return -1;
        }
        switch (this.getGameAction(code)) {
            case UP:
                return GameConfig.UP;
            case DOWN:
                return GameConfig.DOWN;
            case LEFT:
                return GameConfig.LEFT;
            case RIGHT:
                return GameConfig.RIGHT;
            case FIRE:
                return GameConfig.FIRE;
            default:
                return -1;
        }
    }

    private static int digitOf(int code) {
        return code >= '0' && code <= '9' ? code - '0' : -1;
    }

    /**
     * Makes scene current; init loads its resources first, clearKeys forgets the keys pressed so
     * far, and fade fades the map scene in.
     */
    public void switchScreen(Scene scene, boolean init, boolean clearKeys, boolean fade) {
        if (init) {
            scene.init();
        }
        if (clearKeys) {
            GameConfig.clearKeys();
        }
        if (fade && scene == this.mainScreen) {
            this.mainScreen.setFadeType(0);
        }
        this.current = scene;
    }

    /**
     * Readies the map scene after a new game or a load; the first time, the menu's data too.
     */
    public void refreshScene() {
        boolean firstTime = !MapScene.initialized;
        this.mainScreen.init();
        if (firstTime) {
            this.menu.loadAllData();
        }
    }

    /**
     * After the menu is left: its notices go.
     */
    public static void exitMenu() {
        GameState.notices.removeAllElements();
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * Drops what the map scene left open: its popup and notices.
     */
    public void release() {
        this.popupOpen = false;
        GameState.notices.removeAllElements();
    }

    public void updatePopup() {
        if (--MessageBox.timer <= 0) {
            this.popupOpen = false;
            this.noticeShown = false;
        }
    }

    public void paintPopup(Graphics g) {
        String[] lines = ResourceUtil.wrapText(GameConfig.font, MessageBox.text, GameConfig.screenWidth - 40);
        int height = lines.length * GameConfig.lineHeight + 16;
        int top = (GameConfig.screenHeight - height) / 2;
        TextRenderer.drawPanel(g, 12, top, GameConfig.screenWidth - 24, height, 16769155, 4854016);
        g.setFont(GameConfig.font);
        g.setColor(16777215);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], GameConfig.screenWidth / 2, top + 8 + i * GameConfig.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Opens paid offer n: 0 unlocks the full version, 1 doubles experience, 2 gives 20000 silver
     * and 3 gives 4000 spirit. Nothing changes unless the billing service reports it paid.
     */
    public void goTo(int offer) {
        this.noticeShown = false;
        if (!Billing.buy(offer)) {
            return;
        }
        switch (offer) {
            case 0:
                messageMode = true;
                break;
            case 1:
                doubleExp = true;
                notShown[0] = true;
                this.menu.refreshVisibleItems();
                break;
            case 2:
                PlayerStats.silver += 20000;
                break;
            case 3:
                GameConfig.playerStats.spirit += 4000;
                break;
        }
    }

    public void playMusic() {
        this.stopMusic();
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            this.player.setLoopCount(-1);
            this.player.start();
        } catch (Exception e) {
            System.out.println("no music: " + e);
            this.player = null;
        }
    }

    public void stopMusic() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }

    public void quit() {
        this.stopMusic();
        this.stop();
        MainLet.instance.notifyDestroyed();
    }
}
