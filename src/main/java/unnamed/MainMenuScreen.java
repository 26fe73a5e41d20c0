/*
 * Drives the game's front end as one state machine over the int field state. Its states cover a
 * logo splash, a sound prompt, an intro animation, a seven-row main menu, a two-slot load screen,
 * help and about pages, a network prompt and two game-over prompts. update reads the key flags
 * from GameConfig, moves between states, and starts play through enterGame or a save load. paint
 * draws the current state and also advances the logo sequence and the cursor transition. init must
 * run before any menu, help, about or load state is painted, because it builds the sprites, rects
 * and text tables those states use, and release drops them before gameplay starts.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor never sets state, so it starts at 0 and the first paint loads and shows the
 * logos.
 */
public final class MainMenuScreen implements Scene {
    private Image[] logoImages;
    private GameCore canvas;
    /**
     * State codes: 0 logos, 14 sound prompt, 1 intro, 2 to 8 the main menu rows, 9 load slots, 17
     * autosave prompt, 10 help, 11 about, 12 exit hand-off, 13 and 16 game-over prompts, 18
     * network prompt. The field is public; no code in this class assigns 13 or 16.
     */
    public int state;
    private SpriteSheet introSprite;
    private SpriteSheet backgroundSprite;
    private SpriteSheet menuSprite;
    private Rect cursorBox;
    private Image cursorImage;
    private int originX;
    private int originY;
    /**
     * Action played by menuSprite. 2 is the resting loop, and 3 is the one-shot move animation
     * that update sets on each row change.
     */
    private int menuAction = 2;
    /**
     * Cursor transition counter. A move sets it to 4, each paint decrements it, and it is held at
     * -4. Positive values draw previousRow and negative values draw highlightRow.
     */
    private int scrollOffset = 0;
    /**
     * Row index (state minus 2) that was current before the last move.
     */
    private int previousRow;
    /**
     * Row index 0 to 6 of the current menu state, always state minus 2 after a move.
     */
    public int highlightRow = 0;
    private SpriteSheet uiSprite;
    private Rect titleBox;

    private Rect textBox;
    private Rect loadLabelBox;
    private Rect[] slotBoxes;
    private Rect[] slotLabelBoxes;
    private Rect infoBox;

    private Rect[] slotHighlightBoxes;
    private Image separatorImage;

    private Image hintImage;
    /**
     * Number of logos found by loadLogoImages. The static block starts it at 1, and loading
     * replaces it with the real count.
     */
    private static int logoCount;
    /**
     * Save slot 0 or 1 highlighted on the load screen. Up picks 0 and down picks 1. It also
     * indexes the three save info lines.
     */
    public int selectedSlot;

    private Rect confirmBox;
    /**
     * Counts paints of the load screen from 0 to 120. Its parity picks between two frames of the
     * selection sprite.
     */
    private int blinkTimer;
    private static String[] aboutLines;
    /**
     * Upward offset of the about text in pixels. Opening the about page resets it to 0.
     */
    private int scrollY;

    private static String[] helpLines;
    public static int rowLimit;
    /**
     * Zero-based help page, kept between 0 and helpPageCount minus 1. Leaving help resets it to 0.
     */
    public int helpPage;
    public static int helpPageCount;
    /**
     * Counts paints of the current logo up to logoFrameDelay.
     */
    private int logoFrameTimer;
    private int logoIndex;
    private static int logoFrameDelay;
    static {
        MainMenuScreen.logoCount = 1;
        MainMenuScreen.rowLimit=25;
        MainMenuScreen.logoFrameDelay = 40;
    }

    /**
     * Probes /logo0.png, /logo1.png and onward up to /logo98.png, keeping images in order until
     * the first gap after index 0. createImage throws IOException for a missing resource, which
     * leaves image null. With logo0 to logo2 present and logo3 missing, logoCount becomes 3.
     */
    private void loadLogoImages() {

        final Vector vector =new Vector();
        for (int i=0;i<99;i++) {
            Image image = null;
            try {
                image =Image.createImage("/logo"+i+".png");
            }
            catch (IOException exc) {}
            // A gap at index 0 does not stop the loop; it only moves the state to 14, so paint
            // leaves the splash.
            if (image == null) {
                if (i!=0) {
                    break;
                }
                // no first logo: skip straight to the sound prompt
                state=14;
            } else {
                vector.addElement(image);
            }
        }
        // Copying into an array lets paint index logos by logoIndex; the Vector is then emptied.
        logoCount = vector.size();
        logoImages= new Image[logoCount];
        vector.copyInto(logoImages);
        vector.removeAllElements();
    }

    /**
     * Stores the owning GameCore and zeroes the counters. No resource is loaded until init or the
     * first paint.
     */
    public MainMenuScreen(final GameCore canvas) {
        this.blinkTimer = 0;
        this.scrollY = 0;
        this.helpPage = 0;
        this.logoFrameTimer = 0;
        this.logoIndex = 0;
        this.canvas = canvas;
    }

    /**
     * Splits the about text at each | and wraps every piece to the textBox width, so each piece
     * starts on its own line. The flattened result becomes aboutLines. It reads textBox, so it
     * must run after init sets that rect, as it does.
     */
    private String[] splitAboutText() {
        final String s = "游戏版本：|V1.0|服务提供商：|样例软件工作室|客服电话：|000-00000000|客服EMAIL：|support@studio.example|样例软件工作室是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";
        final String[] token = ResourceUtil.split(s,"|");
        final Vector vector = new Vector();
        for (int i = 0; i < token.length; ++i) {
            final String[] lines = ResourceUtil.wrapText(GameConfig.font, token[i], this.textBox.w);
            for (int j = 0; j < lines.length; ++j) {
                vector.addElement(lines[j]);
            }
        }
        final String[] aboutArray = new String[vector.size()];
        vector.copyInto(aboutArray);
        return aboutArray;
    }

    /**
     * Loads images and sprite sheets, takes layout rects from uiSprite sprites 23, 11 and 14, and
     * builds the help and about line tables. introSprite, backgroundSprite and menuSprite are
     * three separate objects over /T_00, played in paint with actions 0, 1, and 2 or 3. originX
     * and originY are the screen centre, the anchor for every sprite and rect offset.
     */
    public final void init() {
        this.hintImage = ResourceUtil.loadImage("/imgRec.png");
        this.separatorImage = ResourceUtil.loadImage("/Sp.png");
        this.uiSprite = new SpriteSheet(this.uiSprite, "/U_00");
        this.introSprite = new SpriteSheet(this.introSprite, "/T_00");
        this.backgroundSprite = new SpriteSheet(this.backgroundSprite, "/T_00");
        this.menuSprite = new SpriteSheet(this.menuSprite, "/T_00");
        this.cursorBox = this.menuSprite.getSprite(21).rect(0);
        this.cursorImage = ResourceUtil.loadImage("/T_10");
        this.originX = GameConfig.screenWidth / 2;
        this.originY = GameConfig.screenHeight / 2;
        this.titleBox = this.uiSprite.getSprite(23).rect(0);
        this.textBox = this.uiSprite.getSprite(23).rect(1);
        // The help text uses the same | split and textBox-width wrap as splitAboutText, giving the
        // flat line table that paintHelp pages through.
        final String s = "操作说明|左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：攻击|数字键1、3、7、9：释放技能|人物：查看人物状态。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。";
        final String[] token = ResourceUtil.split(s,"|");
        final Vector vector = new Vector();
        for (int i = 0; i < token.length; ++i) {
            final String[] lines = ResourceUtil.wrapText(GameConfig.font, token[i], this.textBox.w);
            for (int j = 0; j < lines.length; ++j) {
                vector.addElement(lines[j]);
            }
        }
        final String[] helpArray = new String[vector.size()];
        vector.copyInto(helpArray);
        final int pageLines = this.textBox.h / GameConfig.lineHeight;
        // Ceiling division over the lines per page that paintHelp shows: with textBox.h 272 and
        // lineHeight 16, pageLines is 17, so 40 lines make 3 pages. pageLines must be at least 1,
        // which needs textBox.h >= lineHeight.
        MainMenuScreen.helpPageCount = helpArray.length / pageLines + ((helpArray.length % pageLines == 0) ? 0 : 1);
        helpLines = helpArray;
        MainMenuScreen.aboutLines = this.splitAboutText();
        this.loadLabelBox = this.uiSprite.getSprite(11).rect(4);
        // paintLoadMenu indexes slotBoxes, slotLabelBoxes and slotHighlightBoxes by slot 0 and 1,
        // so each array must hold at least two rects.
        this.slotBoxes = this.uiSprite.getSprite(11).rects(0, 1);
        this.slotLabelBoxes = this.uiSprite.getSprite(11).rects(2, 3);
        this.infoBox = this.uiSprite.getSprite(11).rect(5);
        this.slotHighlightBoxes = this.uiSprite.getSprite(11).rects(6, 7);
        this.confirmBox = this.uiSprite.getSprite(14).rect(0);
    }

    /**
     * Handles one frame of input for the current state. Each case reads GameConfig key flags and
     * may change state. The switch is followed by clearKeys, so a press acts in only one update.
     */
    public final void update() {
        switch (this.state) {
            case 1: {
                if (this.introSprite.isActionDone() || GameConfig.cancelPressed()) {
                    // After the intro, or when the right soft key skips it, start on the
                    // continue row (state 3) if slot 0 or 1 has a save, otherwise on the first row.
                    if (GameConfig.saveExists[0] || GameConfig.saveExists[1]) {
                        this.state = 3;
                        this.highlightRow = 1;
                        break;
                    }
                    this.state = 2;
                    break;
                }
                break;
            }
            // States 13 and 16 handle keys the same way: confirm returns to the first menu row
            // (state 2) and cancel quits.
            case 13: {
                if (GameConfig.confirmPressed()) {
                    this.state = 2;
                    break;
                }
                if (GameConfig.cancelPressed()) {
                    GameCore.instance.quit();
                    break;
                }
                break;
            }
            case 16: {
                if (GameConfig.confirmPressed()) {
                    this.state = 2;
                    break;
                }
                if (GameConfig.cancelPressed()) {
                    GameCore.instance.quit();
                    break;
                }
                break;
            }
            // Menu states 2 to 8 check keys in a fixed priority. Up or back comes first, then down
            // or ok, then action or confirm on the current row, then cancel, which hands off to
            // exitScene. Only one of these acts per frame.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                if (!GameConfig.upPressed() && !GameConfig.backPressed()) {
                    if (!GameConfig.downPressed() && !GameConfig.okPressed()) {
                        if (!GameConfig.actionPressed() && !GameConfig.confirmPressed()) {
                            if (GameConfig.cancelPressed()) {
                                this.canvas.switchScreen(this.canvas.exitScene, false, true, false);
                            }
                            break;
                        }
                        // Selecting a row: 2 starts a new game, 3 opens the load screen on the
                        // current slot, 4 opens the network prompt, 5 toggles sound, 6 opens help,
                        // 7 opens about, and 8 exits via state 12.
                        switch (this.state) {
                            case 2: {
                                this.enterGame();
                                break;
                            }
                            case 3: {
                                this.state = 9;
                                this.selectedSlot = GameConfig.currentSlot;
                                System.out.println("selectedDb = " + this.selectedSlot);
                                break;
                            }
                            case 4: {
                                // The prompt text is wrapped into menu.textLines at
                                // confirmBox width, and state 18 paints those lines.
                                this.canvas.menu.textLines.removeAllElements();
                                this.canvas.menu.wrapStoryText("进行联网操作将自动关闭游戏程序，是否继续?", this.confirmBox.w);
                                this.state = 18;
                                break;
                            }
                            case 5: {
                                // The assignment flips soundOn and the if tests the new value, so
                                // music starts when sound turns on and stops when it turns off.
                                // Unlike state 14, this does not call saveSettings.
                                if (GameConfig.soundOn = !GameConfig.soundOn) {
                                    this.canvas.playMusic();
                                    break;
                                }
                                this.canvas.stopMusic();
                                break;
                            }
                            case 6: {
                                this.scrollY = 0;
                                this.state = 10;
                                break;
                            }
                            case 7: {
                                this.scrollY = 0;
                                this.state = 11;
                                break;
                            }
                            case 8: {
                                this.state = 12;
                                break;
                            }
                        }
                        break;
                    }
                    // Down moves one row forward and wraps. From state 8 it reaches 9, which wraps
                    // to 2, so highlightRow becomes 0. From state 2 with no save, state 3 is
                    // skipped and the cursor lands on state 4, row 2.
                    this.previousRow = this.state - 2;
                    ++this.state;
                    // the "continue" row is skipped when no save exists
                    if (this.state == 3 && !hasAnySave()) {
                        ++this.state;
                    }
                    if (this.state > 8) {
                        this.state = 2;
                    }
                    this.highlightRow = this.state - 2;
                    // Restart the cursor transition: scrollOffset counts down in paint and
                    // menuAction 3 plays once before paint returns it to 2.
                    this.scrollOffset = 4;
                    this.menuAction = 3;
                    this.menuSprite.restartAction(3);
                    break;
                }
                // Up mirrors down. From state 2 it reaches 1 and wraps to 8. From state 4 with no
                // save it passes 3 and stops at 2.
                this.previousRow = this.state - 2;
                --this.state;
                if (this.state == 3 && !hasAnySave()) {
                    --this.state;
                }
                if (this.state < 2) {
                    this.state = 8;
                }
                this.highlightRow = this.state - 2;
                this.scrollOffset = 4;
                this.menuAction = 3;
                this.menuSprite.restartAction(3);
                break;
            }
            // Load screen: up or back picks slot 0, down or ok picks slot 1, confirm loads or
            // starts, and cancel returns to the continue row (state 3).
            case 9: {
                if (!GameConfig.upPressed() && !GameConfig.backPressed()) {
                    if (!GameConfig.downPressed() && !GameConfig.okPressed()) {
                        if (!GameConfig.actionPressed() && !GameConfig.confirmPressed()) {
                            if (GameConfig.cancelPressed()) {
                                this.state = 3;
                            }
                            break;
                        }
                        // the second slot in mode 2 is the autosave and asks for confirmation
                        if (this.selectedSlot == 1 && GameConfig.saveKinds[this.selectedSlot] == 2) {
                            // With a save present it shows the prompt and waits in state 17; with
                            // none it starts a new game at once.
                            if (GameConfig.saveExists[this.selectedSlot]) {
                                this.canvas.menu.textLines.removeAllElements();
                                this.canvas.menu.wrapStoryText("此存档为自动存档，读取后将返回世界地图，是否读取？", this.confirmBox.w);
                                this.state = 17;
                            }
                            else {
                                this.enterGame();
                            }
                        }
                        else if (GameConfig.saveExists[this.selectedSlot]) {
                            // This screen's assets are released before the slot is loaded.
                            // mapEntryMode, read after loading, then picks the next screen, and
                            // refreshScene and collectGarbage follow the switch.
                            this.release();
                            this.canvas.saveSystem.load(this.selectedSlot);
                            System.out.println(GameConfig.mapEntryMode);
                            // mapEntryMode 0 resumes on the map; any other value resumes in
                            // the menu with its state 11 and the saved map selected.
                            if (GameConfig.mapEntryMode == 0) {
                                this.canvas.switchScreen(this.canvas.mainScreen, false, true, false);
                            }
                            else {
                                System.out.println("load");
                                this.canvas.switchScreen(this.canvas.menu, false, true, false);
                                this.canvas.menu.setState(11);
                                this.canvas.menu.selectMapByName(SaveSlots.currentMapFile);
                            }
                            this.canvas.refreshScene();
                            GameCore.collectGarbage();
                        }
                        else {
                            this.enterGame();
                        }
                        break;
                    }
                    this.selectedSlot = 1;
                    break;
                }
                else {
                    this.selectedSlot = 0;
                    break;
                }
            }

            // Autosave prompt: confirm runs the same load as state 9, and cancel returns to the
            // slot list with selectedSlot unchanged.
            case 17: {
                if (GameConfig.confirmPressed()) {
                    if (GameConfig.saveExists[this.selectedSlot]) {
                        this.release();
                        this.canvas.saveSystem.load(this.selectedSlot);
                        System.out.println(GameConfig.mapEntryMode);
                        if (GameConfig.mapEntryMode == 0) {
                            this.canvas.switchScreen(this.canvas.mainScreen, false, true, false);
                        }
                        else {
                            System.out.println("load");
                            this.canvas.switchScreen(this.canvas.menu, false, true, false);
                            this.canvas.menu.setState(11);
                            this.canvas.menu.selectMapByName(SaveSlots.currentMapFile);
                        }
                        this.canvas.refreshScene();
                        GameCore.collectGarbage();
                    }
                    else {
                        this.enterGame();
                    }
                    break;
                }
                if (GameConfig.cancelPressed()) {
                    this.state = 9;
                    break;
                }
                break;
            }
            // Sound prompt: action or confirm turns sound on and cancel turns it off. Either way
            // the choice is stored with saveSettings and the intro (state 1) begins.
            case 14: {
                if (GameConfig.actionPressed() || GameConfig.confirmPressed()) {
                    GameConfig.soundOn = true;
                    this.canvas.playMusic();
                    this.state = 1;
                    GameConfig.saveSettings();
                    break;
                }
                if (GameConfig.cancelPressed()) {
                    GameConfig.soundOn = false;
                    this.canvas.stopMusic();
                    this.state = 1;
                    GameConfig.saveSettings();
                    break;
                }
                break;
            }
            // Help paging stops at both ends instead of wrapping. With helpPageCount 3, down goes
            // 0, 1, 2 and stays at 2, and up at page 0 does nothing.
            case 10: {
                if (GameConfig.backPressed() || GameConfig.upPressed()) {
                    if (this.helpPage > 0) {
                        --this.helpPage;
                        break;
                    }
                    break;
                }
                else if (GameConfig.okPressed() || GameConfig.downPressed()) {
                    if (this.helpPage < MainMenuScreen.helpPageCount - 1) {
                        ++this.helpPage;
                        break;
                    }
                    break;
                }
                else {
                    if (GameConfig.actionPressed() || GameConfig.confirmPressed() || GameConfig.cancelPressed()) {
                        this.helpPage = 0;
                        this.state = 6;
                        break;
                    }
                    break;
                }
            }
            // Confirm or cancel returns to the about row (state 7).
            case 11: {
                if (GameConfig.confirmPressed() || GameConfig.cancelPressed()) {
                    this.state = 7;
                    break;
                }
                break;
            }
            // State 12 lasts one update. The frame after choosing the exit row switches to
            // exitScene and sets its fromMenu flag.
            case 12: {
                this.canvas.switchScreen(this.canvas.exitScene, false, true, false);
                this.canvas.exitScene.fromMenu = true;
                break;
            }
            // Action or confirm stops music, passes the GameCenterUrl application property to
            // platformRequest, then quits. If any step throws, the trace is printed and the prompt
            // stays. Cancel returns to row 2 (state 4).
            case 18: {
                if (GameConfig.actionPressed()||GameConfig.confirmPressed()) {
                    try {
                        this.canvas.stopMusic();
                        MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                        GameCore.instance.quit();
                    }
                    catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }else if (GameConfig.cancelPressed()) {
                    this.state = 4;
                }
                break;
            }
        }
        GameConfig.clearKeys();
    }


    /**
     * Returns true at the first set entry of saveExists, and false when none is set or the array
     * is empty. update uses it to skip the continue row in both directions.
     */
    private static boolean hasAnySave() {
        for (int i=0;i<GameConfig.saveExists.length;++i) {
            if (GameConfig.saveExists[i]) {
                System.out.println("youcundang");
                return true;
            }
        }
        System.out.println("wucundang");
        return false;
    }

    /**
     * Starts a new game. It resets game data, frees this screen's assets, sets the main screen's
     * default start, loads its start map, and refreshes the scene. Row 0 calls it, and so does the
     * load screen when the chosen slot has no save.
     */
    private void enterGame() {
        GameConfig.resetGameData();
        this.release();
        this.canvas.mainScreen.initDefaultStart();
        this.canvas.mainScreen.loadStartMap();
        this.canvas.refreshScene();
        GameCore.collectGarbage();
    }

    /**
     * Draws the current state. Unlike update, it also advances state 0 to 14, steps the cursor
     * counter and resets menuAction, so splash timing and cursor animation run at the paint rate.
     */
    public final void paint(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                // Logos load on the first paint. If /logo0.png is missing, loading has already
                // switched to state 14, so nothing is drawn this frame.
                if (this.logoImages == null) {
                    this.loadLogoImages();
                }
                if (this.state != 0) {
                    break;
                }
                graphics.setColor(-1);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                // Anchor 3 is HCENTER | VCENTER, which centres the logo on the screen.
                graphics.drawImage(this.logoImages[this.logoIndex], GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 3);
                if (this.logoFrameTimer < MainMenuScreen.logoFrameDelay) {
                    ++this.logoFrameTimer;
                    break;
                }
                this.logoFrameTimer = 0;
                // Each finished logo is dropped from the array before the next is shown. After the
                // last one the whole array is dropped and the sound prompt (state 14) follows.
                if (this.logoIndex < MainMenuScreen.logoCount - 1) {
                    this.logoImages[this.logoIndex] = null;
                    ++this.logoIndex;
                    break;
                }
                this.logoImages = null;
                this.state = 14;

                break;
            }
            case 14: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(-1);
                // Anchor 65 is BASELINE | HCENTER for the centred question. Anchors 36 (BOTTOM |
                // LEFT) and 40 (BOTTOM | RIGHT) put the two answers in the lower corners.
                graphics.drawString("是否开启音乐？", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 65);
                graphics.drawString("是", 0, GameConfig.screenHeight, 36);
                graphics.drawString("否", GameConfig.screenWidth, GameConfig.screenHeight, 40);

                break;
            }
            case 1: {
                graphics.setColor(16777215);
                // The skip label is drawn before the intro sprite, which is played once with
                // action 0; update leaves state 1 when isActionDone reports it finished.
                graphics.drawString("跳过CG", GameConfig.screenWidth, GameConfig.screenHeight, 40);
                if (this.introSprite != null) {
                    this.introSprite.play(0, 1);
                    this.introSprite.draw(graphics, this.originX, this.originY);
                    break;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                this.backgroundSprite.play(1, -1);
                this.backgroundSprite.draw(graphics, this.originX, this.originY);
                this.menuSprite.play(this.menuAction, -1);
                if(this.menuSprite==null)
                	System.out.println("xuanxiang == null ");
                this.menuSprite.draw(graphics, this.originX, this.originY);
                // Once the one-shot move animation (action 3) finishes, menuAction returns to 2,
                // so later paints loop the resting action.
                if (this.menuAction == 3 && this.menuSprite.isActionDone()) {
                    this.menuAction = 2;
                    
                }
                
                // For five paints after a move the previous row (previousRow) is drawn, then the
                // new row (highlightRow). The first branch draws the old row scrollOffset+1 times
                // (4 gives 5, 0 gives 1). The second draws the new row -scrollOffset times (-1
                // gives 1, up to 4 at the -4 floor). At startup scrollOffset is 0, so the first
                // paint draws no cursor.
                if (this.scrollOffset > 0) {
                    for (int i = this.scrollOffset; i >= 0; --i) {
                        // Source rows in cursorImage are 22 pixels tall. Rows above 2 use index
                        // minus 1 because row 2 is drawn from separatorImage, so row 3 starts at y
                        // 44. Row 3 is the sound row: a 53-pixel label plus a 25-pixel switch,
                        // taken from x 53 when sound is on and from x 78 when off.
                        if (this.previousRow == 3) {
                            ImageUtil.drawRegion(graphics, this.cursorImage, 0, 22 * (this.previousRow - 1), 53, 22, this.originX + this.cursorBox.x + 12, this.originY + this.cursorBox.y, 0);
                            if (GameConfig.soundOn) {
                                ImageUtil.drawRegion(graphics, this.cursorImage, 53, 22 * (this.previousRow - 1), 25, 22, this.originX + this.cursorBox.x + 12 + 53, this.originY + this.cursorBox.y, 0);
                            }
                            else {
                                ImageUtil.drawRegion(graphics, this.cursorImage, 78, 22 * (this.previousRow - 1), 25, 22, this.originX + this.cursorBox.x + 12 + 53, this.originY + this.cursorBox.y, 0);
                            }
                        }
                        else if (this.previousRow != 2) {
                            // Rows 0, 1 and 4 to 6 take a 106-pixel strip. Row 1 is at y 22, row 4
                            // at y 66 and row 6 at y 110.
                            ImageUtil.drawRegion(graphics, this.cursorImage, 0, 22 * ((this.previousRow < 2) ? this.previousRow : (this.previousRow - 1)), 106, 22, this.originX + this.cursorBox.x, this.originY + this.cursorBox.y, 0);
                        }
                        else {
                            graphics.drawImage(this.separatorImage, this.originX + this.cursorBox.x - 10, this.originY + this.cursorBox.y, 0);
                        }
                    }
                }
                else {
                    for (int i = 0; i < -this.scrollOffset; ++i) {
                        if (this.highlightRow == 3) {
                            ImageUtil.drawRegion(graphics, this.cursorImage, 0, 22 * (this.highlightRow - 1), 53, 22, this.originX + this.cursorBox.x + 12, this.originY + this.cursorBox.y, 0);
                            if (GameConfig.soundOn) {
                                ImageUtil.drawRegion(graphics, this.cursorImage, 53, 22 * (this.highlightRow - 1), 25, 22, this.originX + this.cursorBox.x + 12 + 53, this.originY + this.cursorBox.y, 0);
                            }
                            else {
                                ImageUtil.drawRegion(graphics, this.cursorImage, 78, 22 * (this.highlightRow - 1), 25, 22, this.originX + this.cursorBox.x + 12 + 53, this.originY + this.cursorBox.y, 0);
                            }
                        }
                        else if (this.highlightRow != 2) {
                            ImageUtil.drawRegion(graphics, this.cursorImage, 0, 22 * ((this.highlightRow < 2) ? this.highlightRow : (this.highlightRow - 1)), 106, 22, this.originX + this.cursorBox.x, this.originY + this.cursorBox.y, 0);
                        }
                        else {
                            graphics.drawImage(this.separatorImage, this.originX + this.cursorBox.x - 10, this.originY + this.cursorBox.y, 0);
                        }
                    }
                }
                // Clamping at -4 caps the new row at four draws per paint and keeps the counter
                // bounded while the menu idles.
                --this.scrollOffset;
                if (this.scrollOffset < -4) {
                    this.scrollOffset = -4;
                }
                String s = null;
                graphics.setColor(16777215);
                switch (this.state) {
                    case 5: {
                        s = "声音" + (GameConfig.soundOn ? "开" : "关");
                        break;
                    }
                }

                // Anchor 40 (BOTTOM | RIGHT) pins the hint image to the lower-right corner.
                graphics.drawImage(this.hintImage, GameConfig.screenWidth, GameConfig.screenHeight, 40);
                break;
            }
            // Both game-over states draw white text on black with the same corner labels; only the
            // centred message differs.
            case 13: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(-1);
                TextRenderer.drawText(graphics, "游戏结束！", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 33);
                TextRenderer.drawText(graphics, "返回菜单", 0, GameConfig.screenHeight, 36);
                TextRenderer.drawText(graphics, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, 40);

                break;
            }
            case 16: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(-1);
                TextRenderer.drawText(graphics, "游戏结束", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 33);
                TextRenderer.drawText(graphics, "返回菜单", 0, GameConfig.screenHeight, 36);
                TextRenderer.drawText(graphics, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, 40);
                break;
            }
            // The autosave prompt is an overlay: the load screen is drawn first, then the panel
            // and the lines that update wrapped into menu.textLines.
            case 17: {
                this.paintLoadMenu(graphics);
                this.paintStatusList(graphics);
                break;
            }
            // Uses the same panel and line layout as paintStatusList: line j sits j times
            // lineHeight below the top of confirmBox.
            case 18: {
        		this.uiSprite.getSprite(14).draw(graphics, this.originX, this.originY);
        		graphics.setColor(16777215);
        		for (int j = 0; j < this.canvas.menu.textLines.size(); ++j) {
        			final String line = (String)(this.canvas.menu.textLines).elementAt(j);
        			graphics.setFont(GameConfig.font);
        			graphics.setColor(16116412);
        			graphics.drawString(line, this.originX + this.confirmBox.x, this.originY + this.confirmBox.y + j * GameConfig.lineHeight, 0);
        		}
            	break;
            }
            case 9: {
                this.paintLoadMenu(graphics);
                break;
            }
            case 10: {
                this.paintHelp(graphics);
                break;
            }
            case 11: {
                this.paintAbout(graphics);
                break;
            }
            // Nothing is drawn here, since update leaves state 12 on its next call.
            case 12: {
                break;
            }
        }
    }

    /**
     * Draws uiSprite sprite 14 as the panel, then each line of canvas.menu.textLines from the
     * confirmBox origin, one lineHeight apart. update fills that Vector before entering any state
     * that paints it.
     */
    private void paintStatusList(final Graphics graphics) {
        this.uiSprite.getSprite(14).draw(graphics, this.originX, this.originY);

        for (int i = 0; i < this.canvas.menu.textLines.size(); ++i) {
            final String s = (String)(this.canvas.menu.textLines).elementAt(i);
            graphics.setFont(GameConfig.font);
            graphics.setColor(16116412);
            graphics.drawString(s, this.originX + this.confirmBox.x, this.originY + this.confirmBox.y + i * GameConfig.lineHeight, 0);
        }
    }

    /**
     * Draws the load panel, two slot frames with labels, and the three info lines of the selected
     * slot. The selected slot adds a highlight and a frame chosen by blinkTimer parity: sprite 19
     * on even counts and 20 on odd ones.
     */
    private void paintLoadMenu(final Graphics graphics) {
        this.uiSprite.getSprite(11).draw(graphics, this.originX, this.originY);
        this.drawButtonText(graphics, "读取游戏", 0, this.loadLabelBox);
        for (int i = 0; i < 2; ++i) {
            this.uiSprite.getSprite(21).draw(graphics, this.originX + this.slotBoxes[i].x, this.originY + this.slotBoxes[i].y);
            if (this.selectedSlot == i) {
                this.uiSprite.getSprite(17).draw(graphics, this.originX + this.slotHighlightBoxes[i].x, this.originY + this.slotHighlightBoxes[i].y);
                this.uiSprite.getSprite(19 + this.blinkTimer % 2).draw(graphics, this.originX + this.slotBoxes[i].x, this.originY + this.slotBoxes[i].y);
            }
            // A slot without a save shows the no-save label, and a saved slot shows its own name.
            // The selected slot's label uses button style 1.
            String s = "无存档";
            if (GameConfig.saveExists[i]) {
                if (i == 0) {
                    s = "存档一";
                }
                else {
                    s = "存档二";
                }
            }
            if (this.selectedSlot == i) {
                this.drawButtonText(graphics, s, 1, this.slotLabelBoxes[i]);
            }
            else {
                this.drawButtonText(graphics, s, 0, this.slotLabelBoxes[i]);
            }

        }
        // blinkTimer wraps from 121 to 0, so the sequence runs 119, 120, 0, giving two even frames
        // in a row at each wrap.
        ++this.blinkTimer;
        if (this.blinkTimer > 120) {
            this.blinkTimer = 0;
        }
        graphics.setFont(GameConfig.font);
        // saveLine1 to saveLine3 are indexed by selectedSlot, so each needs entries for slots 0
        // and 1.
        GameMenuScreen.drawTextAt(graphics, GameConfig.saveLine1[this.selectedSlot], 0, this.originX + this.infoBox.x, this.originY + this.infoBox.y + 0 * GameConfig.lineHeight);
        GameMenuScreen.drawTextAt(graphics, GameConfig.saveLine2[this.selectedSlot], 0, this.originX + this.infoBox.x, this.originY + this.infoBox.y + 1 * GameConfig.lineHeight);
        GameMenuScreen.drawTextAt(graphics, GameConfig.saveLine3[this.selectedSlot], 0, this.originX + this.infoBox.x, this.originY + this.infoBox.y + 2 * GameConfig.lineHeight);
    }

    /**
     * Scrolls the about lines up one pixel per paint, clipped to textBox. When scrollY reaches the
     * full text height it jumps to minus the box height, so the text re-enters from the bottom
     * edge. With 10 lines of a 16-pixel font and a 200-pixel box, scrollY runs 0 to 160, then
     * restarts at -200.
     */
    private void paintAbout(final Graphics graphics) {
        this.uiSprite.getSprite(23).draw(graphics, this.originX, this.originY);
        this.drawButtonText(graphics, "游戏关于", 0, this.titleBox);
        graphics.setClip(this.originX + this.textBox.x, this.originY + this.textBox.y, this.textBox.w, this.textBox.h);
        final int pageHeight = MainMenuScreen.aboutLines.length * graphics.getFont().getHeight();
        if (this.scrollY < pageHeight) {
            ++this.scrollY;
        }
        else {
            this.scrollY = -this.textBox.h;
        }
        graphics.setColor(16777215);
        for (int i = 0; i < MainMenuScreen.aboutLines.length; ++i) {
            // Anchor 20 is TOP | LEFT. Each line sits one font height below the previous one,
            // shifted up by scrollY.
            graphics.drawString(MainMenuScreen.aboutLines[i], this.originX + this.textBox.x, this.originY + this.textBox.y - this.scrollY + graphics.getFont().getHeight() * i, 20);
        }
        // Restoring the full-screen clip keeps later drawing from being cut to the text box.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws s centred in rect, offset from the screen centre, with a one-pixel outline: four
     * copies in shadowColor shifted left, right, up and down, then s in textColor on top. Styles 0
     * to 2 pick colour pairs, and any other value leaves both at 0. Example: in a 100-wide rect,
     * 40-wide text starts 30 pixels in.
     */
    private void drawButtonText(final Graphics graphics, final String s, final int style, final Rect rect) {
        int textColor= 0;
        int shadowColor=0;
        switch (style) {
            case 0: {
                textColor= 16769155;
                shadowColor= 4854016;
                break;
            }
            case 1: {
                textColor= 8833023;
                shadowColor= 3670404;
                break;
            }
            case 2: {
                textColor= 7434609;
                shadowColor= 2697513;
                break;
            }
        }
        final int textWidth = GameConfig.font.stringWidth(s);
        final int x = this.originX + rect.x + (rect.w - textWidth) / 2;
        final int y = this.originY + rect.y + (rect.h - GameConfig.font.getHeight()) / 2;
        graphics.setColor(shadowColor);
        graphics.drawString(s, x - 1, y, 0);
        graphics.drawString(s, x + 1, y, 0);
        graphics.drawString(s, x, y - 1, 0);
        graphics.drawString(s, x, y + 1, 0);

        graphics.setColor(textColor);
        graphics.drawString(s, x, y, 0);
    }

    private void paintHelp(final Graphics graphics) {
        this.uiSprite.getSprite(23).draw(graphics, this.originX, this.originY);
        this.drawButtonText(graphics, "游戏帮助", 0, this.titleBox);
        graphics.setClip(this.originX + this.textBox.x, this.originY + this.textBox.y, this.textBox.w, this.textBox.h);
        final int pageLines = this.textBox.h / GameConfig.lineHeight;
        for (int i = this.helpPage * pageLines; i < MainMenuScreen.helpLines.length && i < (this.helpPage + 1) * pageLines; ++i) {
           graphics.drawString(helpLines[i], originX + textBox.x, originY + textBox.y + (i - helpPage * pageLines) * GameConfig.lineHeight, 20);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Sets state to the continue row, 3. highlightRow, previousRow and scrollOffset keep their
     * values.
     */
    public final void setMenuState(final int n) {
        this.state = 3;
    }

    /**
     * Frees the sprite sheets and the logo and cursor images. The sprite block runs only while
     * introSprite is set, so a repeated call skips it, while logoImages is cleared on every call.
     * Any state that draws sprites needs init again after this.
     */
    public final void release() {
        this.logoImages = null;
        if (this.introSprite != null) {
            this.uiSprite.release();
            this.introSprite.release();
            this.backgroundSprite.release();
            this.menuSprite.release();
            this.uiSprite = null;
            this.introSprite = null;
            this.backgroundSprite = null;
            this.menuSprite = null;
            this.cursorImage = null;
        }
    }

    public final void writeState(final InputEvent out) {
    }

    public final void readState(final DataInputStream dataInputStream) {
    }
}
