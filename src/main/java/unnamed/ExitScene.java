package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Asks whether to leave the game: left soft quits, right soft goes back to the title.
 */
public final class ExitScene implements Scene {
    private final GameCore core;
    /**
     * Reached from the title's exit row, which then becomes the title's state again.
     */
    public boolean fromMenu;

    public ExitScene(GameCore core) {
        this.core = core;
    }

    public void init() {
    }

    public void update() {
        if (GameConfig.confirmPressed()) {
            this.core.quit();
        } else if (GameConfig.cancelPressed()) {
            if (this.fromMenu) {
                this.core.titleScreen.state = 8;
                this.fromMenu = false;
            }
            this.core.switchScreen(this.core.titleScreen, false, true, false);
        }
        GameConfig.clearKeys();
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        g.setFont(GameConfig.font);
        g.drawString("是否退出游戏？", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("是", 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void writeState(InputEvent out) {
    }

    public void readState(DataInputStream in) {
    }
}
